// Stand-in for the ProgressWheel widget: a View that draws its progress (0..360 degrees) as an arc over a rim.
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {
	private final Paint rim = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF box = new RectF();
	private int progress;

	/**
	 * Colors and 3dp width are fixed; attrs go only to View, unlike the library's ProgressWheel,
	 * which reads them from XML attributes.
	 */
	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float width = 3 * getResources().getDisplayMetrics().density;
		rim.setStyle(Paint.Style.STROKE);
		rim.setStrokeWidth(width);
		rim.setColor(Color.LTGRAY);
		bar.setStyle(Paint.Style.STROKE);
		bar.setStrokeWidth(width);
		bar.setColor(Color.rgb(0x33, 0x99, 0xdd));
	}

	/** Sets the arc's sweep in degrees (0..360). */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float inset = rim.getStrokeWidth();
		box.set(getPaddingLeft() + inset, getPaddingTop() + inset, getWidth() - getPaddingRight() - inset,
				getHeight() - getPaddingBottom() - inset);
		canvas.drawArc(box, 0, 360, false, rim);
		canvas.drawArc(box, -90, progress, false, bar);
	}
}
