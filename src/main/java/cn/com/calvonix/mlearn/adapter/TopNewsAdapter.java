/*
 * Shows news entries from a JSON array as rows of cover image and title, reusing row views through
 * a holder kept in the view tag. Each getView reads the entry at that position, loads its
 * image_src asynchronously or falls back to a default cover, and then sets the title.
 */
package cn.com.calvonix.mlearn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.utils.ImageLoaderUtils;
import cn.com.calvonix.mlearn.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class TopNewsAdapter extends BaseAdapter {

	private JSONArray dataArray = new JSONArray();

	private LayoutInflater mInflater;

	public TopNewsAdapter(Context context, JSONArray dataArray) {
		this.dataArray = dataArray;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataArray.length();
	}

	@Override
	public Object getItem(int position) {
		try {
			return dataArray.getJSONObject(position);
		} catch (JSONException e) {
			KJLoger.log("JSONException", e.toString());
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This new holder is used only for a new inflation; a reused view's tagged holder replaces
		// it.
		TopNewsViewHolder holder = new TopNewsViewHolder();
		// 如果没有缓存的View，就实例化一个，否则直接使用
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.news_item, null);
			holder.coverImage = (ImageView) convertView.findViewById(R.id.news_cover_image);
			holder.newsTitle = (TextView) convertView.findViewById(R.id.news_title);
			// 得到一个holder，并存下来
			convertView.setTag(holder);
		} else {
			holder = (TopNewsViewHolder) convertView.getTag();
		}

		try {
			// 获取Json数据中的每一项数据，并转到指定的字段中
			JSONObject ob = (JSONObject) dataArray.get(position);
			// A missing image_src reads as "", so the title is still set below.
			String img_url = ob.optString("image_src");
			// With an empty URL the default cover is shown instead of a reused row's picture.
			if (!Util.isEmpty(img_url)) {
				// 异步调用下载图片
				ImageLoaderUtils.loadImage(img_url, holder.coverImage);
			} else {
				holder.coverImage.setImageResource(R.drawable.def_course);
			}
			// Unlike optString, getString throws when title is absent; the exception is caught and
			// logged below, and the row is returned with its cover already set but no new title.
			String title = ob.getString("title");
			holder.newsTitle.setText(title);
		} catch (JSONException e) {
			KJLoger.log("JSONException", e.toString());
		}

		return convertView;
	}

	/**
	 * Keeps the cover and title views of a row so recycled rows skip the lookups; stored as the
	 * row view's tag.
	 */
	public class TopNewsViewHolder {
		ImageView coverImage;
		TextView newsTitle;
	}
}
