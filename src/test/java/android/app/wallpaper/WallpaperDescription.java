package android.app.wallpaper;

/**
 * Empty: Robolectric 4.18.1 at SDK 35 lacks this class, and WallpaperManager and the wallpaper
 * service's binder fail to load without it.
 */
public class WallpaperDescription {
}
