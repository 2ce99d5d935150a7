/*
 * Lists teachers from a JSON array, each row showing a name and, when the entry has an image URL,
 * a picture fetched asynchronously with the constructor's ck value appended as a query parameter.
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
import cn.com.calvonix.mlearn.utils.URLtoUTF8Helper;
import cn.com.calvonix.mlearn.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class TeachersAdapter extends BaseAdapter{

	private JSONArray dataArray = new JSONArray();

	private LayoutInflater mInflater;
	/**
	 * Appended to each image URL as the ck query parameter.
	 */
	private String ck = null;

	public TeachersAdapter(Context context, JSONArray dataArray, String ck) {
		this.dataArray = dataArray;
		this.ck = ck;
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
		// A new row view and holder are made on each call and convertView is ignored, so no
		// picture from an earlier row can remain on an entry without an image.
		TeacherViewHolder holder = new TeacherViewHolder();
        View view = mInflater.inflate(R.layout.teacher_item, null);
        holder.coverImage = (ImageView) view.findViewById(R.id.teacher_icon);
        holder.psnname = (TextView) view.findViewById(R.id.teacher_name);
        view.setTag(holder);

        try {
        	JSONObject ob = (JSONObject) dataArray.get(position);
			String img_url = ob.optString("image_src");
			if (!Util.isEmpty(img_url)) {
				// The URL goes through the UTF-8 helper before ck is added, so the appended
				// parameter is not part of that conversion.
				img_url = URLtoUTF8Helper.toUtf8String(img_url);
				// The separator depends on whether a query is already present: ".../a.jpg" becomes
				// ".../a.jpg?ck=..." and ".../a?id=1" becomes ".../a?id=1&ck=..."; a "?" at index
				// 0 counts as none.
				if (img_url.indexOf("?") > 0) {
					img_url = img_url + "&ck=" + ck;
				} else {
					img_url = img_url + "?ck=" + ck;
				}
				// 异步调用下载图片
				ImageLoaderUtils.loadImage(img_url, holder.coverImage);
			}
			String psnname = ob.optString("psnname");
			holder.psnname.setText(psnname);
			
		} catch (JSONException e) {
			KJLoger.log("JSONException", e.toString());
		}
        return view;
	}
	public class TeacherViewHolder {
		ImageView coverImage;
		TextView psnname;
	}
}
