/*
 * Binds a JSONArray of course tests, given through setData, to list rows that each show a title, a
 * start-to-end time range and a status icon. getCount reads the array length, getItem takes the
 * JSONObject at a position, and getView reuses inflated rows through a tag-stored holder before
 * filling them from that object.
 */
package cn.com.calvonix.mlearn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calvonix.mlearn.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseTestAdapter extends BaseAdapter {

	private JSONArray eListData = null;

	private LayoutInflater mInflater;

	@SuppressWarnings("unused")
	public CourseTestAdapter(Context context, ListView downloadListView) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null array, as before the first setData, gives an empty list rather than a failure.
		return eListData == null ? 0 : eListData.length();
	}

	public void setData(JSONArray jsonArray) {
		// setData does not notify the list, so a redraw needs a separate notifyDataSetChanged
		// call.
		this.eListData = jsonArray;
	}

	@Override
	public Object getItem(int position) {
		JSONObject obj = null;
		try {
			// Yields null when the index holds no JSONObject, since the JSONException is
			// swallowed.
			obj = eListData.getJSONObject(position);
		} catch (JSONException e) {

		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CourseTestViewHolder viewHolder = new CourseTestViewHolder();

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.coursetest_listview_item, null);

			viewHolder.status_iconView = (ImageView) convertView.findViewById(R.id.status_icon);
			viewHolder.test_nameView = (TextView) convertView.findViewById(R.id.test_name);
			viewHolder.durationView = (TextView) convertView.findViewById(R.id.duration);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CourseTestViewHolder) convertView.getTag();
		}

		JSONObject obj = (JSONObject) getItem(position);

		viewHolder.test_nameView.setText(obj.optString("title"));

		// optString returns an empty string for a missing key, so an entry with only a start time
		// of 09:00 renders as "09:00 - ".
		String duration = obj.optString("start_time") + " - " + obj.optString("end_time");
		viewHolder.durationView.setText(duration);

		// A missing or non-numeric app_status falls back to 0 and so to the to-do icon; 1 and 2
		// pick doing and done, and any other value, such as 5 or -1, shows the expired icon.
		int app_status = obj.optInt("app_status", 0);
		if (app_status == 0) {
			viewHolder.status_iconView.setImageResource(R.drawable.test_todo);
		} else if (1 == app_status) {
			viewHolder.status_iconView.setImageResource(R.drawable.test_doing);
		} else if (2 == app_status) {
			viewHolder.status_iconView.setImageResource(R.drawable.test_done);
		} else {
			viewHolder.status_iconView.setImageResource(R.drawable.test_expired);
		}

		return convertView;
	}

	private class CourseTestViewHolder {
		public ImageView status_iconView;
		public TextView test_nameView;
		public TextView durationView;
	}

}
