/*
 * Scheme tests that decide where a link goes, and the strings shown to the user for it.
 */
package com.mivorio.dev570801.app1001541;

import android.net.Uri;

/**
 * Sorts the links a page follows and makes them readable.
 */
public final class UriHelper {
    private UriHelper() {
    }

    /** Links to the app's own screens. */
    public static boolean isAppUri(final Uri uri) {
        return "mivorio".equals(uri.getScheme());
    }

    /** Web pages and local pages, which stay in the WebView. */
    public static boolean isWebUri(final Uri uri) {
        final String scheme = uri.getScheme();
        return "http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme);
    }

    public static String getDisplayUrl(final Uri uri) {
        // Percent escapes are decoded for display, so a%20b shows as a b.
        return Uri.decode(uri.toString());
    }

    /** Drops the trailing slash of a display url. */
    public static String formatDisplayUrl(final String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** The tel uri the dialer gets: the number alone, without query or fragment. */
    public static Uri getDialUri(final Uri uri) {
        return Uri.fromParts("tel", uri.getSchemeSpecificPart(), null);
    }
}
