/*
 * A toggle button that recolors its background image each time a background resource is set.
 * setBackgroundResource passes the image to buildIconBitmap with the animal color when unchecked,
 * or with light_green and the volume_button_tb_selected overlay when checked, then wraps the
 * result in a BitmapDrawable.
 */
package com.ralrelio.rainsounds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatToggleButton;

public class VolumeBarToggleButton extends AppCompatToggleButton {
	final Context context;

	public VolumeBarToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public void setBackgroundResource(int resid) {
		Bitmap bmpDefaultDrawable;

		if (!isChecked())
			bmpDefaultDrawable = buildIconBitmap(resid, R.color.animal, false);
		else
			bmpDefaultDrawable = buildIconBitmap(resid, R.color.light_green, true);

		setBackgroundDrawable(new BitmapDrawable(getResources(),
				bmpDefaultDrawable));
	}

	/**
	 * Returns null when the resource does not decode to a bitmap. The overlay is drawn only if it
	 * decodes, at the top-left corner and clipped to the icon's size.
	 */
	public Bitmap buildIconBitmap(int resourceId, int colorId, boolean showCircle) {
		Bitmap bmpResultImage = null;

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				resourceId);
		if (bitmap != null) {
			bmpResultImage = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);

			Canvas cmbResultImageCanvas = new Canvas(bmpResultImage);

			Paint paint = new Paint();
			// SRC_IN keeps only the icon's alpha and fills it with the color, so the icon's own
			// colors are discarded.
			ColorFilter filter = new PorterDuffColorFilter(getResources().getColor(colorId), PorterDuff.Mode.SRC_IN);

			paint.setColorFilter(filter);
			cmbResultImageCanvas.drawBitmap(bitmap, 0f, 0f, paint);

			if (showCircle) {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.volume_button_tb_selected);
				if (bitmap != null)
					cmbResultImageCanvas.drawBitmap(bitmap, 0f, 0f, new Paint());
			}
		}

		return bmpResultImage;
	}
}
