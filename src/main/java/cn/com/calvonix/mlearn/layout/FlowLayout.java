/*
 * onMeasure and onLayout walk the visible children in the same order with the same wrapping rule,
 * so the rows counted for the height are the rows laid out. Each child's slot is its measured size
 * plus its margins, and a row is as tall as its tallest slot; GONE children take no space. The
 * LayoutParams overrides make sure every child has the MarginLayoutParams that both passes cast
 * to.
 */
package cn.com.calvonix.mlearn.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child would not fit in
 * the width. Children added without layout params get WRAP_CONTENT margin params.
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With an UNSPECIFIED width spec this size has no meaning, so wrapping is turned off and
		// all children stay in one row.
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int x = 0, rowHeight = 0, height = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// No used width or height is passed, so each child is measured as if it were alone in
			// the layout.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// x > 0 puts a child wider than the row on a row of its own instead of leaving an
			// empty row first. Example: with maxWidth 300 and slots of 120, 120 and 120, the rows
			// hold 240 and 120, width becomes 240, and height is the sum of both row heights.
			if (bounded && x > 0 && x + cw > maxWidth) {
				height += rowHeight;
				x = 0;
				rowHeight = 0;
			}
			x += cw;
			rowHeight = Math.max(rowHeight, ch);
			width = Math.max(width, x);
		}
		height += rowHeight;
		setMeasuredDimension(
				resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int right = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// Same rule as onMeasure, but in coordinates offset by the padding; the rows match the
			// measured ones only while the assigned width equals the width measured against.
			if (x > getPaddingLeft() && x + cw > right) {
				x = getPaddingLeft();
				y += rowHeight;
				rowHeight = 0;
			}
			// The margins shift the child inside its slot; the child keeps its measured size.
			child.layout(x + lp.leftMargin, y + lp.topMargin,
					x + lp.leftMargin + child.getMeasuredWidth(),
					y + lp.topMargin + child.getMeasuredHeight());
			x += cw;
			rowHeight = Math.max(rowHeight, ch);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Rejecting other params makes addView convert them through generateLayoutParams, so the
		// MarginLayoutParams casts in onMeasure and onLayout hold.
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new MarginLayoutParams(p);
	}
}
