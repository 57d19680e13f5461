package android.app.wallpaper

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this class of API 36, which SDK 35 lacks; its
 * absence breaks WallpaperManager. Only its name is needed.
 */
class WallpaperDescription
