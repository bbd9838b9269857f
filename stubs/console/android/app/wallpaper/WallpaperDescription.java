package android.app.wallpaper;

/**
 * Stand-in for the Android 16 class that Robolectric 4.18.1's wallpaper shadow names but the
 * Android 15 platform jar lacks (a gap of the host, not of the app): with it, WallpaperManager
 * loads under Robolectric. It is never made.
 */
public final class WallpaperDescription {
    private WallpaperDescription() {
    }
}
