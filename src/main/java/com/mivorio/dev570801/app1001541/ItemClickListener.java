/*
 * Callback through which the grid reports the index of the tile that was tapped.
 */
package com.mivorio.dev570801.app1001541;

/**
 * Receives taps on the grid's tiles.
 */
public interface ItemClickListener {
    void onPhotoClick(int index);
}
