/*
 * Loads downscaled bitmaps of image files on a pool of three worker threads, keeps them in a
 * memory cache and posts them to an ImageView on the UI thread. A cache hit is shown at once. A
 * miss clears the view, decodes in the background, caches the result and shows it only if the
 * view's tag still equals the path, so callers set the tag to the path before calling
 * displayImage.
 */
package com.cyvotec.framework.activity.fileexplorer.filebrowser;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 이미지 파일의 썸네일을 작업 스레드에서 읽어 ImageView 에 표시한다 (메모리 캐시 사용).
 */
public class ImageThreadLoader {
    private final int thumbnailSize;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    /**
     * A floor of 1 keeps the loop in decodeThumbnail finite, because with a target of 0 its test
     * would always pass.
     */
    public ImageThreadLoader(Context context) {
        // 한 줄에 세 칸 정도의 크기로 읽는다
        this.thumbnailSize = Math.max(context.getResources().getDisplayMetrics().widthPixels / 3, 1);
    }

    /**
     * path 의 썸네일을 imageView 에 표시한다. 읽는 동안 imageView 의 tag 가 바뀌면(재사용) 표시하지 않는다.
     */
    public void displayImage(final String path, final Activity activity, final ImageView imageView) {
        Bitmap cached = cache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }

        // Cleared so that a reused view does not keep showing the previous image while this one
        // loads.
        imageView.setImageDrawable(null);
        // After destroyCache nothing new is loaded.
        if (executor.isShutdown()) {
            return;
        }

        executor.execute(() -> {
            final Bitmap bitmap = decodeThumbnail(path);
            if (bitmap == null) {
                return;
            }
            cache.put(path, bitmap);

            activity.runOnUiThread(() -> {
                // Checked on the UI thread, the same thread on which views are rebound, so the tag
                // cannot change during this check.
                if (path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            });
        });
    }

    public void destroyCache() {
        executor.shutdownNow();
        cache.evictAll();
    }

    private Bitmap decodeThumbnail(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        // Doubles the sample size while both halved sides stay at least thumbnailSize. A 4000x3000
        // photo with a target of 360 ends at sampleSize 8, about 500x375; a file that isn't an
        // image reports no size, keeps 1, and its decode returns null.
        while (options.outWidth / (sampleSize * 2) >= thumbnailSize && options.outHeight / (sampleSize * 2) >= thumbnailSize) {
            sampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
