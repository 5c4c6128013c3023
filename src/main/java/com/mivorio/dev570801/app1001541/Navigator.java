/*
 * The single place through which the app starts its own screens, both for app links and for Up.
 */
package com.mivorio.dev570801.app1001541;

import android.app.Activity;
import android.content.Intent;

/**
 * Moves between the app's screens.
 */
public final class Navigator {
    private Navigator() {
    }

    public static void navigate(final Activity activity, final Intent intent) {
        activity.startActivity(intent);
    }
}
