/*
 * Binds a JSONArray of course objects to recommends_item rows. Each row shows a cover image,
 * title, duration, thumbs-up text, two flag icons and a strip of small content-format icons. Rows
 * are recycled through a view holder, and a recycled row first has its format icons removed and
 * its m.learn icon hidden before the new course is bound. JSON errors are logged, after which
 * getItem returns null or the row is only partly bound.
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

public class MainModuleAdapter extends BaseAdapter {
    //所有课程资料
    private JSONArray mainModuleDataArray = new JSONArray();
    //布局加载器
    private LayoutInflater mInflater;
    
    /**
     * Kept so getView can create the format ImageViews.
     */
    private Context context;
    
    public MainModuleAdapter(Context context, JSONArray mmDataArray){
    	this.context = context;
    	this.mainModuleDataArray = mmDataArray;
    	this.mInflater = LayoutInflater.from(context);
    }
    

	@Override
	public int getCount() {
		return this.mainModuleDataArray.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject jsonObject = null;
		try {
			jsonObject = this.mainModuleDataArray.getJSONObject(position);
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
		MyCoursesViewHolder myCoursesViewHolder = new MyCoursesViewHolder();
		if(convertView == null) {
			//关联布局文件，创建view
            convertView = this.mInflater.inflate(R.layout.recommends_item, null);
            // The id is set only at inflation, so a recycled row keeps the position it was created
            // for, not the one it now shows.
            convertView.setId(position);
            //将那些view与holder联系起来
            myCoursesViewHolder.courseImg = (ImageView) convertView.findViewById(R.id.m_course_icon);
            myCoursesViewHolder.isMlearnIcon = (ImageView) convertView.findViewById(R.id.ismlearn_icon);
            myCoursesViewHolder.courseTitle = (TextView) convertView.findViewById(R.id.m_course_title);
            myCoursesViewHolder.courseDuration = (TextView) convertView.findViewById(R.id.m_duration);
            myCoursesViewHolder.courseThumbsup = (TextView) convertView.findViewById(R.id.m_thumbsup);
            myCoursesViewHolder.courseTypeGroup = (ViewGroup) convertView.findViewById(R.id.m_course_type_group);
            
            myCoursesViewHolder.isForced = (ImageView) convertView.findViewById(R.id.isforced_icon);
            
            convertView.setTag(myCoursesViewHolder);
        } else {
            myCoursesViewHolder = (MyCoursesViewHolder) convertView.getTag();
            // Without clearing, the previous course's format icons would stay and the new ones
            // would be appended after them.
            myCoursesViewHolder.courseTypeGroup.removeAllViews();
            myCoursesViewHolder.isMlearnIcon.setVisibility(View.GONE);
        }
		
		//holder中的各组件显示数据
		try {
			JSONObject ob = (JSONObject) this.mainModuleDataArray.get(position);
			String img_url = ob.optString("image_src");
			String title = ob.optString("title");
			//推荐课程评价
			String thumbsup = ob.optString("thumbsup");
			String duration = ob.optString("duration");
			String content_formats = ob.optString("content_formats");
			
			//m.learn logo icon
			String mlearn = ob.optString("mlearn");
			// Only the exact string "1" shows the icon; a missing key yields an empty string and
			// hides it.
			if(!"1".equals(mlearn)) {
				myCoursesViewHolder.isMlearnIcon.setVisibility(View.GONE);
			} else {
				myCoursesViewHolder.isMlearnIcon.setVisibility(View.VISIBLE);
			}
			
			//是否必须完成的icon
			String forced = ob.optString("forced");
			if(!"1".equals(forced)) {
				myCoursesViewHolder.isForced.setVisibility(View.GONE);
			} else {
				myCoursesViewHolder.isForced.setVisibility(View.VISIBLE);
			}
			
			// The default cover is set before loading, so a recycled row never shows the previous
			// course's image.
			myCoursesViewHolder.courseImg.setImageResource(R.drawable.def_course);
			if(!Util.isEmpty(img_url)) {
				ImageLoaderUtils.loadImage(img_url, myCoursesViewHolder.courseImg);
			}
			
			myCoursesViewHolder.courseTitle.setText(title);
			
			myCoursesViewHolder.courseDuration.setText(duration);
			myCoursesViewHolder.courseThumbsup.setText(thumbsup);
			//课程内容格式图标：文档、视频、幻灯片、其他
			if(!Util.isEmpty(content_formats)) {
				// The field is a comma-separated list of codes: "3" picks document_mini, "9"
				// video_mini, "10" slide_mini, and any other non-empty code other_doc_mini. For
				// example, "3,9,7" adds three icons, while "3,,9" adds two because empty tokens
				// are skipped below.
				String[] types = content_formats.split(",");
				for(String type : types) {
					ImageView imageView = new ImageView(context);
		            imageView.setLayoutParams(new ViewGroup.LayoutParams(
		            		ViewGroup.LayoutParams.WRAP_CONTENT,
		            		ViewGroup.LayoutParams.WRAP_CONTENT));
		    		if("3".equals(type)) {
		    			imageView.setImageResource(R.drawable.document_mini);
		    		} else if("9".equals(type)) {
		    			imageView.setImageResource(R.drawable.video_mini);
		    		} else if("10".equals(type)) {
		    			imageView.setImageResource(R.drawable.slide_mini);
		    		} else {
		    			imageView.setImageResource(R.drawable.other_doc_mini);
		    		}
		    		// The ImageView is built before this check and simply discarded for an empty
		    		// token.
		    		if(!Util.isEmpty(type)) {
		    			myCoursesViewHolder.courseTypeGroup.addView(imageView);
		    		}
				}
    		}
		} catch (JSONException e) {
			KJLoger.log("JSONException", e.toString());
		}
		
		return convertView;
	}
	
    public class MyCoursesViewHolder {
        ImageView courseImg;      //图标
        ImageView isMlearnIcon;      //是否为m.learn的logo
        ImageView isForced;      //是否要求必须完成
        TextView courseTitle;     //标题
        TextView courseDuration;
        TextView courseThumbsup;
        ViewGroup courseTypeGroup;
    }

}
