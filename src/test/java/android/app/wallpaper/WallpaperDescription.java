package android.app.wallpaper;

/**
 * Test helper, not app code. Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class
 * in its method signatures; SDK 35 lacks it, so without this empty class any use of
 * WallpaperManager under Robolectric fails with NoClassDefFoundError.
 */
public final class WallpaperDescription {
}
