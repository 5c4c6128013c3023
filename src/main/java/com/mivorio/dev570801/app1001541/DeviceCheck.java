/*
 * Answers what the device allows for wallpapers and builds or starts the view intents that links
 * lead to. handleAppUri turns a mivorio link into an explicit intent for a class in this package.
 * It checks that the package manager resolves that intent, and only then starts it through
 * Navigator. isWallpaperUnsupported reads the application instance, so MivorioApplication.onCreate
 * must have run first.
 */
package com.mivorio.dev570801.app1001541;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * What the device allows, and the intents that hand links to other apps or to the app's own
 * screens.
 */
public final class DeviceCheck {
    private DeviceCheck() {
    }

    /** True when the device has no wallpaper or does not let this app set one. */
    public static boolean isWallpaperUnsupported() {
        // isSetWallpaperAllowed exists only from API 24, so older devices are taken as able to set
        // a wallpaper.
        if (Build.VERSION.SDK_INT < 24) {
            return false;
        }
        final WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        return !(manager.isWallpaperSupported() && manager.isSetWallpaperAllowed());
    }

    /** Opens the url in a browser; ActivityNotFoundException reaches the caller. */
    public static void openInBrowser(final Context context, final String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** A view intent for the uri, given defaultScheme when the uri has no scheme of its own. */
    public static Intent createViewIntent(final Uri uri, final String defaultScheme) {
        // Example: a uri of 5551234 with defaultScheme tel becomes tel:5551234, while a uri that
        // has any scheme is used unchanged.
        final Uri target = uri.getScheme() == null ? Uri.parse(defaultScheme + ":" + uri) : uri;
        return new Intent(Intent.ACTION_VIEW, target);
    }

    /**
     * Opens the screen that mivorio://&lt;ScreenClass&gt;[/&lt;page&gt;] names, the page handed on
     * as the NAVIGATION_PAGE extra. Returns false when the app has no such screen.
     */
    public static boolean handleAppUri(final Activity activity, final Uri uri) {
        final String screen = uri.getHost();
        if (screen == null || screen.isEmpty()) {
            return false;
        }
        final Intent intent = new Intent();
        intent.setClassName(activity, DeviceCheck.class.getPackage().getName() + "." + screen);
        // Resolving first means a host with no matching screen returns false without starting
        // anything.
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        final String page = uri.getPath();
        if (page != null && !page.isEmpty()) {
            intent.putExtra("com.mivorio.dev570801.app1001541.NAVIGATION_PAGE", page);
        }
        Navigator.navigate(activity, intent);
        return true;
    }
}
