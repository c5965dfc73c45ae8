// Stand-in for the com.medio utility library's bitmap loader, which no registry serves: decodes
// resource images subsampled to the size they are shown at.
package com.medio.myutilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

public class BitmapLoaderFromResource {

	/**
	 * Decodes the image with the largest power-of-two sample size that keeps both sides at least
	 * the requested size. null when the resource is no bitmap.
	 */
	public static Bitmap decodeSampledBitmapFromResourceMemOpt(Context context, Resources res, int resId, int reqWidth, int reqHeight, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		int sampleSize = 1;
		if ((options.outWidth > 0) && (options.outHeight > 0) && (reqWidth > 0) && (reqHeight > 0))
			while ((options.outWidth / (sampleSize * 2) >= reqWidth) && (options.outHeight / (sampleSize * 2) >= reqHeight))
				sampleSize *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		options.inPreferredConfig = config;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Decodes the image into the view, keeps it in the cache under the resource id and hides the
	 * progress bar of the view's ImageHolder tag.
	 */
	public static void loadBitmap(Context context, int resId, ImageView imageView, int width, int height, Bitmap.Config config, LruCache<String, Bitmap> cache) {
		Bitmap bitmap = decodeSampledBitmapFromResourceMemOpt(context, context.getResources(), resId, width, height, config);
		if (bitmap != null) {
			if (cache != null)
				cache.put(String.valueOf(resId), bitmap);
			imageView.setImageBitmap(bitmap);
		}
		Object tag = imageView.getTag();
		if ((tag instanceof ImageHolder) && (((ImageHolder) tag).progressBar != null))
			((ImageHolder) tag).progressBar.setVisibility(View.INVISIBLE);
	}
}
