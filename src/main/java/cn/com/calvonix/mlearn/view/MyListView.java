/*
 * Gives a ListView its full content height so it can sit inside another scrolling list.
 */
package cn.com.calvonix.mlearn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView nested in a row of another list: it is as tall as all its rows, so it never scrolls.
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec makes ListView add up all its rows. MeasureSpec keeps its mode in the
		// top two bits, so the size is shifted right by 2 to stay the largest value that still
		// fits.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
