/*
 * Lists folders from a JSONArray of folder objects, showing each one's image, "name" and
 * "course_count" in a folders_item row that is reused through a view holder. JSON errors while
 * reading an item are logged, after which getItem returns null or the row is left unbound.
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

public class FoldersAdapter extends BaseAdapter {
    //所有文件夹资料
    private JSONArray foldersDataArray = new JSONArray();
    //布局加载器
    private LayoutInflater mInflater;
    
    public FoldersAdapter(Context context, JSONArray foldersDataArray){
    	this.foldersDataArray = foldersDataArray;
    	this.mInflater = LayoutInflater.from(context);
    }

	@Override
	public int getCount() {
		return this.foldersDataArray.length();
	}

	@Override
	public Object getItem(int position) {
		// Null after logging when the index is out of range or the entry is not an object.
		JSONObject jsonObject = null;
		try {
			jsonObject = this.foldersDataArray.getJSONObject(position);
		} catch (JSONException e) {
			KJLoger.log("JSONException", e.toString());
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is made on every call but only kept when a new row is inflated; a
		// recycled row uses the holder stored in its tag.
		MyCoursesViewHolder myCoursesViewHolder = new MyCoursesViewHolder();
		if(convertView == null) {
			//关联布局文件，创建view
            convertView = this.mInflater.inflate(R.layout.folders_item, null);
            //将那些view与holder联系起来
            myCoursesViewHolder.folderImg = (ImageView) convertView.findViewById(R.id.f_folder_icon);
            myCoursesViewHolder.folderTitle = (TextView) convertView.findViewById(R.id.f_folder_title);
            myCoursesViewHolder.folderCourseSCount = (TextView) convertView.findViewById(R.id.f_cCount);
            
            convertView.setTag(myCoursesViewHolder);
        } else {
            myCoursesViewHolder = (MyCoursesViewHolder) convertView.getTag();
        }
		
		//holder中的各组件显示数据
		try {
			JSONObject ob = (JSONObject) this.foldersDataArray.get(position);
			String image_src = ob.optString("image_src");
			String name = ob.optString("name");
			// The count is shown as raw text; optString gives an empty string when the key is
			// absent.
			String count = ob.optString("course_count");
			// The placeholder is set first so a recycled row never keeps the previous folder's
			// image; it is replaced only when image_src is non-empty.
			myCoursesViewHolder.folderImg.setImageResource(R.drawable.def_folder);
			if(!Util.isEmpty(image_src)) {
				ImageLoaderUtils.loadImage(image_src, myCoursesViewHolder.folderImg);
			}
			
			myCoursesViewHolder.folderTitle.setText(name);
			myCoursesViewHolder.folderCourseSCount.setText(count);
		} catch (JSONException e) {
			KJLoger.log("JSONException", e.toString());
		}
		
		return convertView;
	}
	
    /**
     * Separate from MainModuleAdapter's class of the same simple name; each is scoped to its own
     * adapter.
     */
    public class MyCoursesViewHolder {
        ImageView folderImg;      //图标
        TextView folderTitle;     //标题
        TextView folderCourseSCount;     
    }
}
