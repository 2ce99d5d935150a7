/*
 * Lists forum posts held as a list of JSONArray pages, treated as one flat sequence. getCount sums
 * the page lengths, and getItem maps a flat position to a page and an index within it. Each row
 * shows the poster's avatar, name, time and content. The avatar URL is built from the session key
 * and host stored in the "setting" shared preferences, plus the post's username. setListData swaps
 * the pages, after which the list needs notifying to redraw.
 */
package cn.com.calvonix.mlearn.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.utils.ImageLoaderUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class CourseForumAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;

	private List<JSONArray> postArrayList = null;

	public CourseForumAdapter(Context context, List<JSONArray> postArrayList) {
		this.mInflater = LayoutInflater.from(context);
		this.postArrayList = postArrayList;
		this.context = context;
	}

	public void setListData(List<JSONArray> listData) {
		this.postArrayList = listData;
	}

	@Override
	public int getCount() {
		int count = 0;
		// A null list counts as empty instead of failing.
		if (postArrayList == null) {
			return count;
		}
		for (JSONArray array : postArrayList) {
			count += array.length();
		}
		return count;
	}

	@Override
	public Object getItem(int pos) {

		if (postArrayList == null) {
			return null;
		}
		int total = 0;
		int start = 0;
		try {
			// Walks the pages and subtracts the lengths already passed. With pages of 3 and 5
			// items, pos 4 skips the first page (total becomes 3) and returns index 1 of the
			// second.
			for (JSONArray array : postArrayList) {
				int length = array.length();
				start = pos - total;
				// start is below zero only when pos itself is negative.
				if (start < 0 || start >= length) {
					total += length;
					continue;
				} else {
					return array.get(start);
				}
			}

		} catch (JSONException e) {

		}

		// Positions past the last page, a null list and entries that get cannot read all give
		// null.
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// A fresh holder is created on every call, but for a recycled row it is replaced by the
		// holder already in the tag.
		PostViewHolder postViewHolder = new PostViewHolder();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.post_list_item, null);
			postViewHolder.imageHeader = (ImageView) convertView.findViewById(R.id.imageHeader);
			postViewHolder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
			postViewHolder.txtPostTime = (TextView) convertView.findViewById(R.id.txtPostTime);
			postViewHolder.txtPsnname = (TextView) convertView.findViewById(R.id.txtPsnname);

			convertView.setTag(postViewHolder);
		} else {
			postViewHolder = (PostViewHolder) convertView.getTag();
		}

		// A null item, for example from an out-of-range position, leaves the row's views as they
		// were.
		JSONObject post = (JSONObject) getItem(pos);
		if (post != null) {
			String username = post.optString("username");
			if (postViewHolder.imageCache != null && username.equals(postViewHolder.username)) {
				postViewHolder.imageHeader.setImageBitmap(postViewHolder.imageCache);
			} else {
				String image_src = null;
				try {
					/**
					 * ck: SessionKey
					 * picusername: username
					 * /mlearn/s.pic.f?ck=<session-key>&picusername=<username>
					 */
					SharedPreferences settings = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
					// Both preferences are read again for every avatar load instead of once per
					// adapter.
					String ck = settings.getString("ck", null);
					String protocol_host = settings.getString("protocol_host", null);
					image_src = protocol_host + "/mlearn/s.pic.f" + "?ck=" + ck + "&picusername=" + username;
					// Any exception while building the URL or starting the load is logged with the
					// username, and the header image is left as it was.
					ImageLoaderUtils.loadImage(image_src, postViewHolder.imageHeader);
				} catch (Exception e) {
					KJLoger.log("Error to get psn image for user " + username, e.getMessage());
				}

			}

			postViewHolder.txtPsnname.setText(post.optString("psnname"));
			postViewHolder.txtPostTime.setText(post.optString("create_time"));
			postViewHolder.txtContent.setText(post.optString("content"));
			// The username is recorded after the row is filled, for the same-user check on the
			// next bind.
			postViewHolder.username = username;
		}

		return convertView;
	}

	private class PostViewHolder {
		ImageView imageHeader;
		TextView txtPostTime;
		TextView txtPsnname;
		TextView txtContent;
		String username;
		Bitmap imageCache = null;
	}
}
