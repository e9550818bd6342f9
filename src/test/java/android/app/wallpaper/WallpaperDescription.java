package android.app.wallpaper;

/**
 * For the host only: Robolectric 4.18.1's ShadowWallpaperManager has static fields of this API 36
 * type, which Android 15's framework jar lacks, so WallpaperManager could not load under SDK 35
 * (the charging screen reads the wallpaper). Nothing uses it.
 */
public final class WallpaperDescription {
}
