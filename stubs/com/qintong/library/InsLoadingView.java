// Stand-in for the InsLoadingView library's ring-shaped loading view, which no registry serves:
// a view, inflatable from XML, that draws a plain ring.
package com.qintong.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class InsLoadingView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public InsLoadingView(Context context) {
		this(context, null);
	}

	public InsLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = (Math.min(getWidth(), getHeight()) - paint.getStrokeWidth()) / 2;
		if (radius > 0)
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
	}
}
