/*
 * A RecyclerView that lets go of its adapter each time it leaves the window; the constructors only
 * pass through to RecyclerView.
 */
package com.mivorio.dev570801.app1001541;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With the adapter set to null, a view that is attached again shows nothing until an
        // adapter is set anew.
        swapAdapter(null, true);
    }
}
