/*
 * A ViewPager with both framework constructors, so it can be built in code or inflated from a
 * layout, plus a field for the current page's target.
 */
package com.mivorio.dev570801.app1001541;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo screen's pager.
 */
public class PhotoViewPager extends ViewPager {
    /** The page target in use; cleared when another page is selected. */
    Object activePageTarget;

    public PhotoViewPager(final Context context) {
        super(context);
    }

    public PhotoViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
