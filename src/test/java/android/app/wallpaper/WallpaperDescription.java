// Stand-in for the host: Robolectric 4.18.1's ShadowWallpaperManager names this class of a later
// Android, which the SDK 35 jar lacks; it is never used, only loaded.
package android.app.wallpaper;

public final class WallpaperDescription {
}
