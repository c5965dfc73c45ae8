// Stand-in for the com.medio utility library's wallpaper helper, which no registry serves: scales
// and crops a bitmap to the wallpaper's size.
package com.medio.wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

public class LibraryWallpaperBitmaps {

	/**
	 * "autofill" scales the bitmap, keeping its proportions, until it covers width x height; other
	 * modes leave it as it is. The source is recycled when a new bitmap replaces it.
	 */
	public Bitmap scaleBitmap(Bitmap bitmap, String mode, WallpaperManager wallpaperManager, DisplayMetrics metrics, int width, int height) {
		if (!"autofill".equals(mode) || (bitmap.getWidth() <= 0) || (bitmap.getHeight() <= 0))
			return bitmap;
		float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		int scaledWidth = Math.max(width, Math.round(bitmap.getWidth() * scale));
		int scaledHeight = Math.max(height, Math.round(bitmap.getHeight() * scale));
		return replace(bitmap, Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true));
	}

	/** Crops the middle width x height part (at most the whole bitmap). */
	public Bitmap prepareBitmap(Bitmap bitmap, WallpaperManager wallpaperManager, int width, int height) {
		int cropWidth = Math.min(width, bitmap.getWidth());
		int cropHeight = Math.min(height, bitmap.getHeight());
		if ((cropWidth <= 0) || (cropHeight <= 0))
			return bitmap;
		return replace(bitmap, Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropWidth) / 2, (bitmap.getHeight() - cropHeight) / 2, cropWidth, cropHeight));
	}

	private static Bitmap replace(Bitmap source, Bitmap result) {
		if (result != source)
			source.recycle();
		return result;
	}
}
