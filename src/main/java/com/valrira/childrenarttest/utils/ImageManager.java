/*
 * Loads images into ImageViews. loadImage tags the view with the URL, downloads and decodes the
 * image on a shared pool of three threads, and posts the bitmap back to the main thread. There it
 * is set only if the view's tag still names the same URL. decode reads the whole response into
 * memory, measures the image, and picks a power-of-two sample size so the decoded bitmap stays at
 * least as large as the target.
 */
package com.valrira.childrenarttest.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into views: a network image off the main thread, scaled down to about the size
 * asked for, or an image resource.
 */
public class ImageManager {

    /**
     * Shared by every ImageManager, so no more than three downloads run at once across the app;
     * further ones wait in the pool's queue.
     */
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3);
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageManager(Context context) {
        this.context = context;
    }

    /**
     * Loads the image at url into view; width and height are in dp.
     */
    public void loadImage(final String url, final ImageView view, int width, int height) {
        float density = context.getResources().getDisplayMetrics().density;
        final int targetWidth = (int) (width * density);
        // For example, 100 dp at density 2.625 is 262.5, which the cast truncates to 262 px.
        final int targetHeight = (int) (height * density);
        // The tag records the latest URL asked of this view; rebinding a recycled row overwrites
        // it, so a late result from an older load is ignored.
        view.setTag(url);
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(url, targetWidth, targetHeight);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been given another image meanwhile.
                        if (bitmap != null && url.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    public void loadResource(int resId, ImageView view) {
        view.setImageResource(resId);
    }

    private static Bitmap decode(String url, int targetWidth, int targetHeight) {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            byte[] data = out.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions into options, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            // Doubles the sample while halving once more still keeps both sides at or above the
            // target. For a 1920x1200 image and a 480x300 target it goes to 2 (960x600), then 4
            // (480x300), and stops because 240x150 is too small.
            while (options.outWidth / (sample * 2) >= targetWidth && options.outHeight / (sample * 2) >= targetHeight) {
                sample *= 2;
            }
            // A fresh Options object is used because inJustDecodeBounds would otherwise still be
            // true and no pixels would be decoded.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            // Any download or decode failure gives null, which the posting runnable skips, so the
            // view keeps its current image.
            return null;
        }
    }
}
