/*
 * Turns a spacing in dp into pixels once and gives every tile half of it on each side.
 */
package com.mivorio.dev570801.app1001541;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Leaves the given spacing, in dp, between the tiles of a list.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public SpacingItemDecoration(final Context context, final float spacingDp) {
        final float spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
                context.getResources().getDisplayMetrics());
        // The halves of two neighbours add up to the full spacing between them, while the list
        // edges get only half. Example: 8 dp at density 2 is 16 px, so each side gets 8 px.
        halfSpacing = Math.round(spacing / 2f);
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
