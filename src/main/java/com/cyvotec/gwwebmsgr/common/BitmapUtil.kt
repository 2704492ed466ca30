/*
 * Converts between views, content URIs, files, byte arrays and Bitmaps, and scales bitmaps down.
 * For file decoding, getSamplingBitmap first reads only the image bounds, then passes them to
 * calculateInSampleSize, and finally decodes once at that power-of-two sample size.
 * getBitmapBounds runs the same bounds-only pass and returns the size without decoding pixels.
 */
package com.cyvotec.gwwebmsgr.common

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.view.View
import java.io.ByteArrayOutputStream

object BitmapUtil {

    /**
     * The view must already be laid out, because a width or height of zero makes createBitmap
     * throw.
     */
    fun getBitmapFromView(v: View): Bitmap {
        val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        v.draw(canvas)

        return bitmap
    }

    fun getResizedBitmap(bm: Bitmap?, newWidth: Int, newHeight: Int): Bitmap? {
        if(bm == null || newWidth == 0 || newHeight == 0) {
            NaLog.log("return null")
            return null
        }

        val width = bm.width
        val height = bm.height

        // Only the width ratio is used for both axes, so the aspect ratio is kept and newHeight
        // serves only as a zero check. For example, 800x600 with newWidth 400 gives a scale of 0.5
        // and a result of 400x300.
        val scaleW = newWidth.toFloat() / width

        // CREATE A MATRIX FOR THE MANIPULATION
        val matrix = Matrix()
        // RESIZE THE BIT MAP
        matrix.postScale(scaleW, scaleW)

        // "RECREATE" THE NEW BITMAP
        val resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false)
        // createBitmap can return the source itself when no scaling is needed. The source is
        // recycled only when a new bitmap was made, so callers must not use bm after this call.
        if (resizedBitmap !== bm) bm.recycle()
        return resizedBitmap
    }

    fun getBitmapFromUri(uri: Uri, cr: ContentResolver): Bitmap? {
        var parcelFileDescriptor: ParcelFileDescriptor? = null
        try {
            // The descriptor is opened read-only and closed in finally on both success and
            // failure. Any exception yields null.
            parcelFileDescriptor = cr.openFileDescriptor(uri, "r")
            val fileDescriptor = parcelFileDescriptor?.fileDescriptor
            val image = BitmapFactory.decodeFileDescriptor(fileDescriptor)
            return image
        } catch (e: Exception) {
            NaLog.log(e.toString())
            return null
        } finally {
            parcelFileDescriptor?.close()
        }
    }

    fun byteArrayToBitmap(byteArray: ByteArray): Bitmap? {
        // BitmapFactory returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
    }

    fun bitmapToByteArray(bitmap: Bitmap, quality: Int): ByteArray {
        val stream = ByteArrayOutputStream()
        // JPEG has no alpha channel, so transparency is lost. quality runs from 0 to 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
        return stream.toByteArray()
    }

    fun getBitmapBounds(path: String): Pair<Int, Int>{
        NaLog.log("getBitmapBounds()")
        // First decode with inJustDecodeBounds=true to check dimensions
        val options = BitmapFactory.Options()
        // With inJustDecodeBounds set, no pixels are allocated and only outWidth and outHeight are
        // filled.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)

        return Pair(options.outWidth, options.outHeight)
    }

    /**
     * Decode and sample down a bitmap from a file to the requested width and
     * height.
     */
    fun getSamplingBitmap(
        path: String,
        reqWidth: Int,
        reqHeight: Int, samplingCase: Boolean = false
    ): Bitmap? {
        NaLog.log("getSamplingBitMap()")

        // First decode with inJustDecodeBounds=true to check dimensions
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, samplingCase)

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false

        return BitmapFactory.decodeFile(path, options)
    }

    fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int,
        samplingCase: Boolean
    ): Int {
        // Raw height and width of image
        val (height: Int, width: Int) = options.run { outHeight to outWidth }
        // Stays 1 when the image already fits within the requested size on both axes.
        var inSampleSize = 1
        NaLog.log("req W = $reqWidth, H = $reqHeight")
        NaLog.log("bitmap W = $width, H = $height")

        if (height > reqHeight || width > reqWidth) {

            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            if(!samplingCase) {
                // The value doubles while both halves still meet the request. For example,
                // 4000x3000 with a request of 1000x1000 gives halves of 2000 and 1500, which
                // results in 2 and a 2000x1500 decode.
                while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                    inSampleSize *= 2
                }
            } else {
                // With samplingCase, the value keeps doubling while either half meets the request.
                // The same 4000x3000 image gives 4 and a 1000x750 decode.
                while (halfHeight / inSampleSize >= reqHeight || halfWidth / inSampleSize >= reqWidth) {
                    inSampleSize *= 2
                }
            }
        }

        NaLog.log("inSampleSize = $inSampleSize")

        return inSampleSize
    }
}
