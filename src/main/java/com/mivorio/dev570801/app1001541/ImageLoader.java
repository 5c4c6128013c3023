package com.mivorio.dev570801.app1001541;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the app's asset images through Glide and keeps each decoded drawable for later requests.
 */
public final class ImageLoader {
    private static ImageLoader instance;

    private final Context context;
    private final Map<String, BitmapDrawable> cache = new HashMap<>();

    private ImageLoader(final Context context) {
        this.context = context;
    }

    /** One loader for the running application. */
    public static synchronized ImageLoader getInstance(final Context context) {
        final Context appContext = context.getApplicationContext();
        // A different application context, as when a new application object is created, replaces
        // the loader and so starts with an empty cache.
        if (instance == null || instance.context != appContext) {
            instance = new ImageLoader(appContext);
        }
        return instance;
    }

    /**
     * Returns the cached drawable of the asset at path, or null after starting its load; the
     * loaded drawable then reaches the callback on the main thread.
     */
    public BitmapDrawable loadDrawable(final String path, final ImageLoadCallback callback) {
        final BitmapDrawable cached = cache.get(path);
        if (cached != null) {
            return cached;
        }
        // A SimpleTarget built without a size has Glide decode the image at its full size.
        Glide.with(context).load(Uri.parse("file:///android_asset/" + path)).asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap bitmap, final GlideAnimation<? super Bitmap> animation) {
                        final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                        cache.put(path, drawable);
                        callback.imageLoaded(drawable);
                    }
                });
        // Null tells the caller to wait for the callback, which is the only place the drawable
        // arrives on a miss.
        return null;
    }
}
