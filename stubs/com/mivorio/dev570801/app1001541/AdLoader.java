/*
 * Stand-in for the ad service, which is not rebuilt here: it shows no ad and leaves the layout
 * as it is.
 */
package com.mivorio.dev570801.app1001541;

import android.app.Activity;
import android.widget.LinearLayout;

import com.mivorio.dev570801.app1001541.ads.AdConfig;

public final class AdLoader {
    private AdLoader() {
    }

    /** Would load an ad of the given kind into adLayout; the stand-in shows none. */
    public static void loadContentAd(final Activity activity, final LinearLayout adLayout, final AdConfig config) {
    }
}
