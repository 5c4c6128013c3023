/*
 * Reads a screen's theme resource from the package manager.
 */
package com.mivorio.dev570801.app1001541;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Finds the theme a screen runs with.
 */
public final class ThemeResolver {
    private ThemeResolver() {
    }

    /**
     * Returns the theme resource of the activity's manifest entry, or the application's theme
     * when the entry sets none.
     */
    public static int getThemeId(final Activity activity) {
        try {
            // getThemeResource itself falls back to the application theme when the activity sets
            // none; the catch covers an activity with no manifest entry.
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return activity.getApplicationInfo().theme;
        }
    }
}
