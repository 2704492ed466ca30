/*
 * Helpers for photo orientation: one reads the EXIF orientation tag as a number of degrees, and
 * the other turns a bitmap by that many degrees.
 */
package com.cyvotec.gwwebmsgr.common;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class ImageUtil {

    /** 사진 파일의 EXIF 방향을 회전 각도로 */
    public static int exifOrientationToDegrees(String filePath) {
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to degrees; mirrored orientations, a missing tag
            // and the normal orientation all give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file is logged and treated as not rotated.
            NaLog.log(e.toString());
            return 0;
        }
    }

    /** 비트맵을 degrees 만큼 돌린 새 비트맵 (0 이면 그대로) */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // Rotating about the center lets createBitmap fit the result, so a 4000x3000 bitmap turned
        // 90 degrees comes out as 3000x4000.
        matrix.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The input is recycled whenever a new bitmap was made, so callers must use only the
        // returned bitmap afterwards.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
