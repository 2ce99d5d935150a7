/*
 * Fills a dynamic grid with shortcut tiles built from GotoModuleInfo entries, each tile showing an
 * icon and a title, and all tiles share one click listener.
 */
package cn.com.calvonix.mlearn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.view.dynamicgrid.BaseDynamicGridAdapter;

import java.util.List;

public class GotoModuleAdapter extends BaseDynamicGridAdapter{
	
	private List<GotoModuleInfo> items = null;
	private View.OnClickListener onClickListener = null;
	
	public GotoModuleAdapter(Context context, List<GotoModuleInfo> items,int columnCount, View.OnClickListener onClickListener) {
		super(context, items, columnCount);
		this.items =items;
		this.onClickListener = onClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GotoModuleInfo itemInfo =items.get(position);
		// Inflates a new tile on every call and ignores convertView.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.item_course_goto_layout, parent,false);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		TextView gotoButton = (TextView) view.findViewById(R.id.text);
		// The tile's id is the item's button id, so the shared listener can tell tiles apart
		// through the clicked view's getId().
		view.setId(itemInfo.getButtonId());
		view.setBackgroundResource(R.drawable.touch_selector);
		image.setImageResource(itemInfo.getIconId());
		gotoButton.setText(itemInfo.getTitle());
		view.setOnClickListener(onClickListener);
		return view;
	}

}
