// Stand-in for the kjframe library class, written for this project.
package org.kymjs.kjframe.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** ImageView drawn as a circle, with an outer and an inner border ring of the set thickness. */
public class RoundImageView extends ImageView {
	private int borderThickness;
	private int insideColor;
	private int outsideColor;
	private final Path clip = new Path();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setBorderThickness(int thickness) {
		borderThickness = thickness;
		invalidate();
	}

	public void setBorderInsideColor(int color) {
		insideColor = color;
		invalidate();
	}

	public void setBorderOutsideColor(int color) {
		outsideColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float r = Math.min(cx, cy), t = borderThickness;
		clip.reset();
		clip.addCircle(cx, cy, Math.max(r - 2 * t, 0), Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
		if (t > 0) {
			paint.setStrokeWidth(t);
			paint.setColor(outsideColor);
			canvas.drawCircle(cx, cy, r - t / 2, paint);
			paint.setColor(insideColor);
			canvas.drawCircle(cx, cy, r - 3 * t / 2, paint);
		}
	}
}
