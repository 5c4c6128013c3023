/*
 * Delivers a finished image load to an ImageView, using the view's tag as the path the view still
 * wants.
 */
package com.mivorio.dev570801.app1001541;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a loaded image into its view, unless the view has moved on to another path meanwhile.
 */
public class ImageLoadCallback {
    private final ImageView imageView;
    private final String path;

    public ImageLoadCallback(final ImageView imageView, final String path) {
        this.imageView = imageView;
        this.path = path;
    }

    public void imageLoaded(final BitmapDrawable drawable) {
        // The tag holds the path when the load starts, and a mismatch means the view now wants
        // another image; clearing it afterwards makes later deliveries for this view be ignored.
        if (path.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
