/*
 * Backs a grid adapter with a list of items and a column count fixed at construction. It answers
 * count, item and id from the list and its position. DynamicGridView reads getColumnCount when the
 * adapter is set.
 */
package cn.com.calvonix.mlearn.view.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base adapter of DynamicGridView over a list of items; subclasses supply getView. The column
 * count is applied to the grid when the adapter is set.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter {
	private Context context;
	private List<?> items;
	private int columnCount;

	protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
		this.context = context;
		this.items = items;
		this.columnCount = columnCount;
	}

	public Context getContext() {
		return context;
	}

	public int getColumnCount() {
		return columnCount;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows nothing instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Needs a position below getCount(); a null list is never asked for an item, since its
		// count is 0.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id follows the slot, not the item, if the list is reordered.
		return position;
	}
}
