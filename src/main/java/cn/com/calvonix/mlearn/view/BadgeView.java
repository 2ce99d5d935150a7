/*
 * Draws an 8 dp red oval as a TextView and attaches it to the top right of another view. The
 * constructor fixes its look and its FrameLayout params. setTargetView then finds or makes a
 * FrameLayout around the target, so that the badge's TOP|RIGHT gravity places it over the target's
 * corner.
 */
package cn.com.calvonix.mlearn.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A red dot (unread marker) laid over the top right corner of a target view. Callers only show or
 * hide it.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
		// Converts 8 dp to pixels, rounded to nearest. At density 1.5 this gives 12.5, which
		// becomes 12 px.
		int size = (int) (8 * context.getResources().getDisplayMetrics().density + 0.5f);
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(Color.RED);
		setBackgroundDrawable(dot);
		// These params only take effect inside a FrameLayout, which is why setTargetView always
		// puts the badge into one.
		setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
	}

	/**
	 * Puts the badge into the target's FrameLayout parent, or else wraps the target in a new
	 * FrameLayout that takes the target's place, layout params and id. A target without a parent
	 * gets the badge as its own child.
	 */
	public void setTargetView(View target) {
		// Detaches the badge from any earlier target first, so that calling again moves it instead
		// of throwing because it already has a parent.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		ViewParent parent = target.getParent();
		if (parent instanceof FrameLayout) {
			((FrameLayout) parent).addView(this);
		} else if (parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			// The wrapper goes in at the target's old index with the target's old params, so
			// siblings keep their order and the wrapper gets the target's size and rules.
			int index = group.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			group.removeView(target);
			FrameLayout wrapper = new FrameLayout(getContext());
			// Keeps sibling rules (e.g. RelativeLayout below/toRightOf) pointing at this spot.
			wrapper.setId(target.getId());
			group.addView(wrapper, index, lp);
			// The target fills the wrapper, and the badge, added after it, is drawn on top.
			wrapper.addView(target, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			wrapper.addView(this);
		} else if (target instanceof ViewGroup) {
			((ViewGroup) target).addView(this);
		}
	}
}
