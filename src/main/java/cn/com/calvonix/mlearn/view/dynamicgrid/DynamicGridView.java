/*
 * A GridView that takes its column count from a BaseDynamicGridAdapter and always measures to the
 * full height of all its rows.
 */
package cn.com.calvonix.mlearn.view.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Grid of the index page's shortcut buttons. It takes its column count from a
 * BaseDynamicGridAdapter and is as tall as all its rows, since it sits inside a scrolling page.
 */
public class DynamicGridView extends GridView {

	public DynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof BaseDynamicGridAdapter) {
			// Runs before super.setAdapter so the first layout already uses the adapter's column
			// count. Other adapters keep the grid's existing count.
			setNumColumns(((BaseDynamicGridAdapter) adapter).getColumnCount());
		}
		super.setAdapter(adapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest 30-bit size makes GridView measure every row, so nothing is
		// hidden behind inner scrolling.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
