/*
 * Builds one course row for list adapters from either a raw course JSON object or a Course bean.
 * The JSON overload copies each field into a Course with opt getters, so absent keys become empty
 * strings or 0, and then hands off to the bean overload. That overload reuses the row's
 * CourseViewHolder when the recycled view carries one and inflates listview_item otherwise. It
 * then fills the title, cover image, unread badge, duration, middle text, forced icon and one
 * small icon per content format.
 */
package cn.com.calvonix.mlearn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.bean.Course;
import cn.com.calvonix.mlearn.receiver.NotificationManager;
import cn.com.calvonix.mlearn.utils.ImageLoaderUtils;
import cn.com.calvonix.mlearn.utils.URLtoUTF8Helper;
import cn.com.calvonix.mlearn.utils.Util;
import cn.com.calvonix.mlearn.view.BadgeView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class AdapterUtils {
	
	public static View getCourseItemViewOfList(View convertView, JSONObject courseJSON, boolean showPercent, Context context){
		Course course = new Course();
		
		//"content_formats": "9", 格式
		course.setContent_formats(courseJSON.optString("content_formats"));
		//"id": "1620",
		course.setCourse_id(courseJSON.optString("id"));
		//"duration": "1h20m",
		course.setDuration(courseJSON.optString("duration"));
		//"folderid": "null",
		course.setFolderid(courseJSON.optString("folderid"));
		//"has_thumbsup": 0,
		course.setHas_thumbsup(courseJSON.optInt("has_thumbsup"));
		//"image_src": "/mlearn/s.oc.pic.f?ck=<session-key>&loc=en-US&object_id=1620&type=1"
		course.setImage_src(courseJSON.optString("image_src"));
		//"forced": 0, 0:非强制 1:强制
		course.setIsforced(courseJSON.optString("forced"));
		//"percent": "At 6%",
		course.setPercent(courseJSON.optString("percent"));
		
		//"seq": 0,
		course.setSeq(courseJSON.optString("seq"));
		//"start_date": "null",
		course.setStart_date(courseJSON.optString("start_date"));
		//"thumbsup": "35",
		course.setThumbsup(courseJSON.optString("thumbsup"));
		
		//"title": "E-learning Essentials: iSpring Converter Pro"
		course.setTitle(courseJSON.optString("title"));
		
		return getCourseItemViewOfList(convertView, course, showPercent, context);
	}
	
	/**
	 * @param showPercent true,显示已学百分比,false:显示共对人赞了
	 */
	public static View getCourseItemViewOfList(View convertView, Course course, boolean showPercent, Context context){
		CourseViewHolder viewHolder;
		
		// A recycled view is only reused when its tag is a CourseViewHolder; the type icons of the
		// previous item are removed because they are added again below.
		if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof CourseViewHolder) {
			viewHolder = (CourseViewHolder) convertView.getTag();
			viewHolder.typeGroup.removeAllViews();
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflating with a null parent means the layout attributes on the XML root are not
			// applied.
			convertView = inflater.inflate(R.layout.listview_item, null);
			viewHolder = new CourseViewHolder();
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			
			viewHolder.contentIcon = (ImageView) convertView.findViewById(R.id.content_icon);
			viewHolder.courseMiddleInfo = (TextView) convertView.findViewById(R.id.course_middle);
			viewHolder.ismlearn_icon = (ImageView) convertView.findViewById(R.id.ismlearn_icon);
			viewHolder.duration = (TextView) convertView.findViewById(R.id.duration);
			viewHolder.typeGroup = (ViewGroup) convertView.findViewById(R.id.course_type_group);
			viewHolder.isForced = (ImageView) convertView.findViewById(R.id.isforced_icon);
			viewHolder.courseContainer = convertView.findViewById(R.id.m_course_li_container);
			
			// The badge is created once per row and attached to the course container; reuse only
			// changes its visibility.
			viewHolder.badgeView = new BadgeView(viewHolder.contentIcon.getContext());
			viewHolder.badgeView.setTargetView(viewHolder.courseContainer);

			convertView.setTag(viewHolder);
		}
		
		viewHolder.content.setText(course.getTitle());
		
		String img_url = course.getImage_src();
		String offeringId = course.getCourse_id();
		// The badge stays visible while NotificationManager has not marked this course id as read,
		// and is hidden once it has.
		boolean isReaded = NotificationManager.isCourseReaded(context, offeringId);
		if(isReaded)
		{
			viewHolder.badgeView.setVisibility(View.GONE);
		}else
		{
			viewHolder.badgeView.setVisibility(View.VISIBLE);
		}
		// Setting the default cover first keeps a recycled row from showing the previous course's
		// image while a new one loads, or when there is none.
		viewHolder.contentIcon.setImageResource(R.drawable.def_course);
		if (!Util.isEmpty(img_url)) {
			// The URL goes through toUtf8String before loading, and the shared cache options are
			// used.
			ImageLoader.getInstance().displayImage(URLtoUTF8Helper.toUtf8String(img_url), viewHolder.contentIcon, ImageLoaderUtils.CACHE_OPTIONS);
		}
		
		viewHolder.duration.setText(course.getDuration());
		
		if(showPercent)
		{
			viewHolder.courseMiddleInfo.setText(course.getPercent());
			//已学百分比即显示进度
			viewHolder.courseMiddleInfo.setCompoundDrawables(null, null, null, null);
		}else
		{
			viewHolder.courseMiddleInfo.setText(course.getThumbsup());
		}
		
		String forced = course.getIsforced();
		// Only the exact string "1" shows the forced icon; an empty value or any other value hides
		// it.
		if(!"1".equals(forced))
		{
			viewHolder.isForced.setVisibility(View.GONE);
		}else
		{
			viewHolder.isForced.setVisibility(View.VISIBLE);
		}
		
		String content_formats = course.getContent_formats();
		
		if(!Util.isEmpty(content_formats))
		{
			// content_formats is a comma-separated list of type codes. For example, "3,9" adds a
			// document icon and then a video icon, and any code other than 3, 9 or 10 gets the
			// generic icon.
			String[] types = content_formats.split(",");
			for (String type : types) {
				ImageView imageView = new ImageView(context);
    			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
       		        if("3".equals(type))
       		        {
       		     	  imageView.setImageResource(R.drawable.document_mini);
       		        }else if ("9".equals(type))
       		        {
       		     	   imageView.setImageResource(R.drawable.video_mini);
       		        }else if ("10".equals(type))
       		        {
       		     	   imageView.setImageResource(R.drawable.slide_mini);
       		        }
       		        else
       		        {
       		     	   imageView.setImageResource(R.drawable.other_doc_mini);
       		        }
       		        // Empty entries are skipped: "9,,3" splits into "9", "" and "3", and the empty
       		        // middle piece adds no generic icon.
       		        if(!Util.isEmpty(type))
       		        {
       		        	viewHolder.typeGroup.addView(imageView);
       		        }
				
			}
		}
		
		return convertView;
	}

}
