package com.ralrelio.rainsounds;

/**
 * One row of the theme list. The adapter sets available when the item is added and loading when
 * an install of its range starts.
 */
public class ThumbnailItem {
	public int imageRes;
	public int moduleIndex;
	public int width;
	public int height;
	/**
	 * The sound's audio is here, so the row opens the player. A locked row shows the install
	 * overlay instead.
	 */
	public boolean unlocked;
	public boolean available = false;
	public boolean loading = false;

	/**
	 * listIndex and name are not kept: the adapter reaches items by their place in its list.
	 */
	public ThumbnailItem(int imageRes, int listIndex, String name, int width, int height, int moduleIndex, boolean unlocked) {
		this.imageRes = imageRes;
		this.width = width;
		this.height = height;
		this.moduleIndex = moduleIndex;
		this.unlocked = unlocked;
	}
}
