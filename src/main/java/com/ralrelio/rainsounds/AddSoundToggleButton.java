/*
 * A toggle button that builds its own background bitmap each time a background resource is set.
 * When unchecked, setBackgroundResource layers the add_sounds_circle drawable over the given image
 * through combineResources. When checked, it decodes the image alone. Either way, the result
 * passes through addOutline, which surrounds the shape with a gray rim, and is then wrapped in a
 * BitmapDrawable.
 */
package com.ralrelio.rainsounds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatToggleButton;

public class AddSoundToggleButton extends AppCompatToggleButton {
	final Context context;

	public AddSoundToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public void setBackgroundResource(int resid) {
		Bitmap bmpDefaultDrawable;
            // The choice follows isChecked() at the moment of the call.
            if (!isChecked())
				bmpDefaultDrawable = combineResources(resid, getResources().getIdentifier("add_sounds_circle", "drawable", context.getPackageName()));
            else
				bmpDefaultDrawable = BitmapFactory.decodeResource(getResources(),
						resid);
		bmpDefaultDrawable = addOutline(bmpDefaultDrawable);
		setBackgroundDrawable(new BitmapDrawable(getResources(),
				bmpDefaultDrawable));
	}

	/**
	 * The result takes the background's size, or the foreground's size if the background fails to
	 * decode. Both layers are drawn at the top-left corner, so a larger foreground is clipped.
	 * Each source is recycled after drawing, which leaves only the returned bitmap alive.
	 */
	public Bitmap combineResources(int background, int foreground) {
		Bitmap bmpResultImage = null;
		Bitmap bmpBackground = BitmapFactory.decodeResource(getResources(),
				background);

		Bitmap bmpForeground = BitmapFactory.decodeResource(getResources(),
				foreground);

		if (bmpBackground != null)
			bmpResultImage = Bitmap.createBitmap(bmpBackground.getWidth(),
					bmpBackground.getHeight(), Bitmap.Config.ARGB_8888);
		else
			bmpResultImage = Bitmap.createBitmap(bmpForeground.getWidth(),
					bmpForeground.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas cmbResultImageCanvas = new Canvas(bmpResultImage);

		try {
			if (bmpBackground != null) {
				cmbResultImageCanvas.drawBitmap(bmpBackground, 0f, 0f, null);
				bmpBackground.recycle();
			}

			if (bmpForeground != null) {
				cmbResultImageCanvas.drawBitmap(bmpForeground, 0f, 0f, null);
				bmpForeground.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bmpResultImage;
	}

	private Bitmap addOutline(Bitmap bitmap) {
		// Adds 4 pixels on every side, so a 100x60 image gives a 108x68 bitmap.
		Bitmap bmpWithBorder = Bitmap.createBitmap(bitmap.getWidth() + 8, bitmap.getHeight() + 8, Bitmap.Config.ARGB_8888);
		float widthRatio = bmpWithBorder.getWidth() / (float) bitmap.getWidth();
		float heightRatio = bmpWithBorder.getHeight() / (float) bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.setScale(widthRatio, heightRatio);
		Canvas canvas = new Canvas(bmpWithBorder);
		try {

			canvas.drawBitmap(bitmap, matrix, null);
			// SRC_ATOP paints gray only where the stretched copy left pixels, turning it into a
			// gray silhouette. The unscaled image drawn at offset 4 then leaves a rim about 4
			// pixels wide.
			canvas.drawColor(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
			canvas.drawBitmap(bitmap, 4.0f, 4.0f, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The input bitmap is recycled here, so callers must not use it afterwards.
		bitmap.recycle();
		return bmpWithBorder;
	}
}
