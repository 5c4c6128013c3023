/*
 * Builds one photo page from its arguments. The photo comes through ImageLoader, either at once
 * from its cache or later through an ImageLoadCallback keyed by the view's tag. The title and
 * caption are set from the bundle. setCaptionVisibility writes the new state into the arguments
 * before touching the view, so pages destroyed or recreated later come back in that state.
 */
package com.mivorio.dev570801.app1001541;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo pager: the photo with its title and caption. Its values live in its
 * arguments, so a recreated page shows the same.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_ASSET_PATH = "assetPath";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTION_VISIBLE = "captionVisible";

    private ImageLoader imageLoader;
    private View captionLayout;

    public static PhotoViewerFragment newInstance(final String assetPath, final String title, final String caption,
            final boolean captionVisible, final ImageLoader imageLoader) {
        final PhotoViewerFragment fragment = new PhotoViewerFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
        fragment.setArguments(args);
        // The loader is a plain field, not an argument, so a fragment recreated by the system has
        // none and onCreateView fetches the shared one.
        fragment.imageLoader = imageLoader;
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
        final Bundle args = getArguments();
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance(getActivity());
        }

        final ImageView photo = view.findViewById(R.id.photo);
        final String assetPath = args.getString(ARG_ASSET_PATH);
        // The tag must be set before loading, so that ImageLoadCallback recognises this view as
        // still waiting for this path.
        photo.setTag(assetPath);
        final BitmapDrawable drawable = imageLoader.loadDrawable(assetPath, new ImageLoadCallback(photo, assetPath));
        // A cache hit never calls the callback, so the drawable is set and the tag cleared here; a
        // null tag marks a photo that is shown.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        // A long-press reaches the activity's context menu (wallpaper, share).
        registerForContextMenu(photo);

        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captionLayout = view.findViewById(R.id.captionLayout);
        captionLayout.setVisibility(args.getBoolean(ARG_CAPTION_VISIBLE) ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference when the view goes lets setCaptionVisibility skip pages that have
        // no view, and keeps the old view from being held.
        captionLayout = null;
    }

    /** Shows or hides the title and caption, fading them when animate is set. */
    public void setCaptionVisibility(final boolean visible, final boolean animate) {
        // Writing the argument first means that a page without a view, or one rebuilt later, reads
        // the new state in onCreateView.
        getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
        if (captionLayout == null) {
            return;
        }
        if (animate) {
            final AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            // The fade lasts the platform's short animation time.
            fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            captionLayout.startAnimation(fade);
        }
        captionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
