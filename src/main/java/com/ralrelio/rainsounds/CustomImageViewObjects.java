/*
 * An image view that scales its drawable to the frame's width on each layout, anchored at the
 * top-left corner. It flags RecyclingBitmapDrawable instances, including those nested in
 * LayerDrawable layers, as in use while they are shown.
 */
package com.ralrelio.rainsounds;

import audio.RecyclingBitmapDrawable;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CustomImageViewObjects extends AppCompatImageView {


	public CustomImageViewObjects(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	/**
	 * Only RecyclingBitmapDrawable leaves are flagged. Layers are visited in index order, and any
	 * other type or null is ignored.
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
		// Clearing the image routes through setImageDrawable, so the drawable shown last is marked
		// as no longer in use before the view detaches.
		setImageDrawable(null);
		super.onDetachedFromWindow();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		// Any failure while scaling is swallowed so that super.setFrame still runs and layout
		// continues.
		try {
			float scaleTo;

			Matrix matrix = getImageMatrix();

			Drawable image = getDrawable();

			// getImageMatrix can hand back a matrix object, and it is only edited and reapplied
			// when a drawable is present.
			if(matrix != null && image != null) {
				// Fits the image to the new frame's width and keeps its aspect ratio. A 1080 wide
				// view with a 540 wide image gives 2.0. getWidth() would still report the previous
				// frame here, because super.setFrame runs afterwards.
				scaleTo = (float) (r - l) / (float) image.getIntrinsicWidth();
				matrix.setScale(scaleTo, scaleTo, 0, 0);
				setImageMatrix(matrix);
			}

		}
		catch(Exception e){

		}



		return super.setFrame(l, t, r, b);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		Drawable previous = getDrawable();
		// The view already holds the new drawable before the previous one is released, so both are
		// marked in use between these two calls.
		super.setImageDrawable(drawable);
		setVisibleRecursive(drawable, true);
		setVisibleRecursive(previous, false);
	}

}
