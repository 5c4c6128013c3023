/*
 * Queries the package manager for activities that answer the attach-data and set-wallpaper
 * intents, and starts the latter on request.
 */
package com.mivorio.dev570801.app1001541;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Asks the system which apps can take a wallpaper.
 */
public final class SystemHelper {
    private SystemHelper() {
    }

    /** Whether some app takes an image through ACTION_ATTACH_DATA. */
    public static boolean supportsAttachData() {
        final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setType("image/*");
        return isHandled(intent);
    }

    /** Whether some app offers the system's wallpaper screen. */
    public static boolean hasWallpaperFallback() {
        return isHandled(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void openWallpaperFallback(final Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean isHandled(final Intent intent) {
        // Uses the application's package manager, so MivorioApplication.onCreate must have run; an
        // empty list of matching activities means the intent is unhandled.
        final PackageManager packageManager = MivorioApplication.getInstance().getPackageManager();
        return !packageManager.queryIntentActivities(intent, 0).isEmpty();
    }
}
