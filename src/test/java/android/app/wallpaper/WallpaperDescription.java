package android.app.wallpaper;

/**
 * Host fix, not app code: Robolectric 4.18.1's wallpaper shadow names this class of Android 16,
 * which SDK 35 lacks, so WallpaperManager fails to load in tests without it.
 */
public final class WallpaperDescription {
}
