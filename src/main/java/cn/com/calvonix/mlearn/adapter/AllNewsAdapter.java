/*
 * Turns a JSONArray of news objects into list rows showing a cover image, title, publish time,
 * view count and thumbs-up count. Rows are recycled through an AllNewsViewHolder stored in the
 * view tag. Each holder also remembers the last bitmap it loaded and the URL it came from. A row
 * showing that same URL again sets the bitmap directly instead of going through ImageLoader.
 */
package cn.com.calvonix.mlearn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.utils.ImageLoaderUtils;
import cn.com.calvonix.mlearn.utils.URLtoUTF8Helper;
import cn.com.calvonix.mlearn.utils.Util;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class AllNewsAdapter extends BaseAdapter{
	
	/**
	 * The constructor replaces this with the caller's array and reads it directly afterwards, so
	 * later changes to that array are seen by the next getCount.
	 */
	private JSONArray dataArray = new JSONArray();
	
	private LayoutInflater mInflater;
	
	public AllNewsAdapter(Context context, JSONArray array) {
		this.dataArray = array;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataArray.length();
	}

	@Override
	public Object getItem(int pos) {
		// An index that is out of range, or that does not hold an object, is logged and returns
		// null.
		JSONObject jsonObject = null;
		try {
			jsonObject = dataArray.getJSONObject(pos);
		} catch (JSONException e) {
			KJLoger.log("JSONException", e.toString());
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int pos) {
		// The position serves as the id, so ids are not stable when the data changes.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		AllNewsViewHolder allNewsViewHolder;

		if (convertView == null) {
			allNewsViewHolder = new AllNewsViewHolder();
			convertView = mInflater.inflate(R.layout.news_list_item, null);
			allNewsViewHolder.coverImage = (ImageView) convertView.findViewById(R.id.news_cover_image);
			allNewsViewHolder.newsTitle = (TextView) convertView.findViewById(R.id.news_title);
			allNewsViewHolder.publishTime = (TextView) convertView.findViewById(R.id.publishTime);
			allNewsViewHolder.viewCount = (TextView) convertView.findViewById(R.id.viewCount);
			allNewsViewHolder.newsThumbup = (TextView) convertView.findViewById(R.id.newsThumbup);

			convertView.setTag(allNewsViewHolder);
		}else {
			allNewsViewHolder = (AllNewsViewHolder) convertView.getTag();
		}

		try {
			// An out-of-range index makes get throw; the catch below logs it and returns the row
			// without updating it.
			final JSONObject newsObject = (JSONObject) dataArray.get(pos);
			final String img_url = newsObject.optString("image_src");
			
			// 仅当缓存的图片属于当前条目时才复用
			if(allNewsViewHolder.imageCache != null && img_url.equals(allNewsViewHolder.imageUrl)) {
				allNewsViewHolder.coverImage.setImageBitmap(allNewsViewHolder.imageCache);
			}else{
				if (!Util.isEmpty(img_url))
				{
					// Captured as final for the listener. The cache is written only when loading
					// completes, so a failed or cancelled load keeps the previous bitmap and URL.
					final AllNewsViewHolder holder = allNewsViewHolder;
					ImageLoader.getInstance()
							.displayImage(	URLtoUTF8Helper.toUtf8String(img_url),
											allNewsViewHolder.coverImage,
											ImageLoaderUtils.CACHE_OPTIONS,
											new ImageLoadingListener() {
												@Override
												public void onLoadingStarted(String arg0, View arg1) {}
												
												@Override
												public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {}
												
												@Override
												public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
													// Bitmap and URL are stored together, so the reuse
													// check above only matches the URL this bitmap came
													// from.
													holder.imageCache = bitmap;
													holder.imageUrl = img_url;
												}
												
												@Override
												public void onLoadingCancelled(String arg0, View arg1) {}
											});
				} else {
					// No image: the default cover, not the picture of the row's previous item.
					allNewsViewHolder.coverImage.setImageResource(R.drawable.def_course);
				}
			}
			
			String title = newsObject.optString("title");
			allNewsViewHolder.newsTitle.setText(title);
			allNewsViewHolder.publishTime.setText(newsObject.optString("create_on"));
			allNewsViewHolder.viewCount.setText(newsObject.optString("read_counts"));
			// The "dz" value goes into the thumbs-up label; like the other fields, a missing key
			// shows as an empty string.
			allNewsViewHolder.newsThumbup.setText(newsObject.optString("dz"));
		} catch (JSONException e) {
			KJLoger.log("JSONException", e.toString());
		}

		return convertView;
	}
	
	/**
	 * Holds the per-row views plus the cached bitmap. imageUrl stays null until a load completes,
	 * so the first display of a row always goes through ImageLoader.
	 */
	public class AllNewsViewHolder {
		ImageView coverImage;
		TextView newsTitle, publishTime, viewCount, newsThumbup;
		Bitmap imageCache = null;
		String imageUrl;
	}

}
