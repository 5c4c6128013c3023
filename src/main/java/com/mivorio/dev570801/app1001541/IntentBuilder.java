/*
 * Puts uris in the form that other apps' intent filters and browsers expect, by lower-casing their
 * scheme.
 */
package com.mivorio.dev570801.app1001541;

import android.net.Uri;

/**
 * Readies the uris that links hand to other apps.
 */
public final class IntentBuilder {
    private IntentBuilder() {
    }

    /**
     * Returns the uri with its scheme in lower case, as other apps' intent filters match it. The
     * code is the caller's and is not read here.
     */
    public static Uri prepareUri(final Uri uri, final int code) {
        return uri.normalizeScheme();
    }

    /** The uri a browser is given for a scheme the app does not handle. */
    public static Uri toExternalUri(final Uri uri) {
        if (uri.getScheme() == null) {
            throw new IllegalArgumentException("No scheme in " + uri);
        }
        return uri.normalizeScheme();
    }
}
