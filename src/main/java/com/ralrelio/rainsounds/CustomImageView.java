/*
 * An image view that scales its drawable to cover the whole frame and flags
 * RecyclingBitmapDrawable instances as in use while they are displayed. setFrame recomputes the
 * image matrix on every layout. setImageDrawable marks the new drawable in use and then releases
 * the previous one, descending into LayerDrawable layers.
 */
package com.ralrelio.rainsounds;

import audio.RecyclingBitmapDrawable;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CustomImageView extends AppCompatImageView {


	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(android.widget.ImageView.ScaleType.MATRIX);
	}


	/**
	 * Other drawable types are left alone, and null passes both instanceof checks without effect.
	 */
	private static void setVisibleRecursive(Drawable d, boolean visible) {
		if(d instanceof RecyclingBitmapDrawable) {
			RecyclingBitmapDrawable ad = (RecyclingBitmapDrawable)d;
			ad.setInUse(visible);
		} else if(d instanceof LayerDrawable) {
			LayerDrawable ld = (LayerDrawable)d;
			int n = ld.getNumberOfLayers();
			for(int i = 0; i < n; i++) {
				setVisibleRecursive(ld.getDrawable(i), visible);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing the image on detach goes through setImageDrawable, which releases the drawable
		// that was shown.
		setImageDrawable(null);
		super.onDetachedFromWindow();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {

		float frameWidth = r - l;
		float frameHeight = b - t;

		Drawable d = getDrawable();
		if (d != null) {
			float originalWidth = d.getIntrinsicWidth();
			float originalHeight = d.getIntrinsicHeight();


			// The larger ratio fills the frame and crops the overflow. For a 1080x1920 frame and a
			// 500x500 image, the ratios are 2.16 and 3.84, so the scale is 3.84.
			float scale = Math.max(frameWidth / originalWidth,
					frameHeight / originalHeight);

			Matrix m = getImageMatrix();

			m.setScale(scale, scale, 0, 0);
			// Centers horizontally and aligns the bottom edges. In that example, the
			// 1920-pixel-wide image shifts by (1080 - 1920) / 2 = -420 horizontally and by 0
			// vertically.
			m.postTranslate((frameWidth - scale * originalWidth) / 2, frameHeight - scale * originalHeight);
			setImageMatrix(m);

		}

		return super.setFrame(l, t, r, b);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		Drawable previous = getDrawable();
		super.setImageDrawable(drawable);
		// A null new drawable skips the first call, and a null previous drawable skips the second.
		setVisibleRecursive(drawable, true);
		setVisibleRecursive(previous, false);
	}

}
