/*
 * Binds a JSONArray of course objects to list rows. getCount and getItem read the array directly,
 * and getView inflates or recycles a row, then fills it from the object at that position. Each row
 * shows the course picture, title, duration and percent. It also shows a badge that is hidden once
 * NotificationManager reports the course id as read, a forced marker, and one small icon per
 * content format code. A row's child views are cached in a MyCoursesViewHolder set as the view's
 * tag, so getView expects that tag on any recycled view.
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
import cn.com.calvonix.mlearn.receiver.NotificationManager;
import cn.com.calvonix.mlearn.utils.ImageLoaderUtils;
import cn.com.calvonix.mlearn.utils.Util;
import cn.com.calvonix.mlearn.view.BadgeView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 我的课程适配器
 */
public class MyCoursesAdapter extends BaseAdapter {
    
    
    /**
     * Keeps a reference to the caller's array; the constructor replaces this empty default.
     */
    private JSONArray myCoursesDataArray = new JSONArray();
    private Context context;
    private LayoutInflater mInflater;

    public MyCoursesAdapter(Context context, JSONArray myCoursesDataArray) {
        this.context = context;
        this.myCoursesDataArray = myCoursesDataArray;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return myCoursesDataArray.length();
    }

    @Override
    public Object getItem(int position) {
        // Logs and returns null when getJSONObject throws JSONException, for example for an index
        // past the end or an element that is not a JSON object.
        JSONObject jsonObject = null;
        try {
            jsonObject = myCoursesDataArray.getJSONObject(position);
        } catch (JSONException e) {
            KJLoger.log("JSONException" , e.toString());
        }
        return jsonObject;
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so an id does not follow a course if the array is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyCoursesViewHolder myCoursesViewHolder = new MyCoursesViewHolder();
        if(convertView == null) {
            // First use of this row view: each child is looked up once and kept in the holder tag,
            // so later rebinds skip findViewById.
            convertView = mInflater.inflate(R.layout.mycourses_item, null);
            myCoursesViewHolder.courseContainer = convertView.findViewById(R.id.m_course_container);
            myCoursesViewHolder.courseImg = (ImageView) convertView.findViewById(R.id.m_course_icon);
            myCoursesViewHolder.isMlearnIcon = (ImageView) convertView.findViewById(R.id.ismlearn_icon);
            myCoursesViewHolder.courseTitle = (TextView) convertView.findViewById(R.id.m_course_title);
            myCoursesViewHolder.courseDuration = (TextView) convertView.findViewById(R.id.m_duration);
            myCoursesViewHolder.coursePercent = (TextView) convertView.findViewById(R.id.m_completion_percent);
            myCoursesViewHolder.typeGroup = (ViewGroup) convertView.findViewById(R.id.m_course_type_group);
            myCoursesViewHolder.isForced = (ImageView) convertView.findViewById(R.id.isforced_icon);
            // The badge targets the course container and is created only once per inflated row
            // view.
            myCoursesViewHolder.badgeView = new BadgeView(myCoursesViewHolder.courseImg.getContext());
            myCoursesViewHolder.badgeView.setTargetView(myCoursesViewHolder.courseContainer);
            convertView.setTag(myCoursesViewHolder);
        }else{
            myCoursesViewHolder = (MyCoursesViewHolder)convertView.getTag();
            // Format icons are appended on every bind, so a reused row must drop its old icons
            // first or it would also show those of earlier courses.
            myCoursesViewHolder.typeGroup.removeAllViews();
          myCoursesViewHolder.isMlearnIcon.setVisibility(View.GONE);
        }
        
        try {
            JSONObject ob = (JSONObject) myCoursesDataArray.get(position);
            String img_url = ob.optString("image_src");
            String title = ob.optString("title");
            String percent = ob.optString("percent");
            String duration = ob.optString("duration");
            String content_formats = ob.optString("content_formats");
          String offeringId = ob.optString("id");
          // Both branches set visibility because a recycled row may still carry the previous
          // course's badge state.
          boolean isReaded = NotificationManager.isCourseReaded(context, offeringId);
          if(isReaded) {
            myCoursesViewHolder.badgeView.setVisibility(View.GONE);
          } else {
            myCoursesViewHolder.badgeView.setVisibility(View.VISIBLE);
          }

          String forced = ob.optString("forced");
          // Only the exact string "1" shows the forced marker; a missing key gives an empty string
          // from optString and hides it.
          if(!"1".equals(forced)) {
            myCoursesViewHolder.isForced.setVisibility(View.GONE);
          } else {
            myCoursesViewHolder.isForced.setVisibility(View.VISIBLE);
          }

            // The default picture is set before any load, so a recycled row never keeps the old
            // image, and it stays when image_src is empty.
            myCoursesViewHolder.courseImg.setImageResource(R.drawable.def_course);
            if (!Util.isEmpty(img_url)) {
                ImageLoaderUtils.loadImage(img_url, myCoursesViewHolder.courseImg);
            }

            myCoursesViewHolder.courseTitle.setText(title);
            myCoursesViewHolder.courseDuration.setText(duration);
            myCoursesViewHolder.coursePercent.setText(percent);
            KJLoger.log("content_formats" , content_formats);
            
            
            // content_formats is a comma list of codes: "3" document, "9" video, "10" slide,
            // anything else the generic icon. For "9,3" the row gets a video icon, then a document
            // icon.
            if(!Util.isEmpty(content_formats)){
                String[] types = content_formats.split(",");
                for (String type : types) {
                    ImageView imageView = new ImageView(context);
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    if("3".equals(type)){
                        imageView.setImageResource(R.drawable.document_mini);
                    }else if("9".equals(type)){
                        imageView.setImageResource(R.drawable.video_mini);
                    }else if("10".equals(type)){
                        imageView.setImageResource(R.drawable.slide_mini);
                    }else{
                        imageView.setImageResource(R.drawable.other_doc_mini);
                    }
                    // An empty token, such as the middle one in "3,,9", still builds an ImageView,
                    // which is not added.
                    if(!Util.isEmpty(type)){
                        myCoursesViewHolder.typeGroup.addView(imageView);
                    }
                }
            }
            
        } catch (JSONException e) {
            // On a read failure the row is returned with whatever was already bound to it.
            KJLoger.log("JSONException" , e.toString());
        }
        return convertView;
    }

    public class MyCoursesViewHolder {
        View courseContainer;
        ImageView courseImg;
      ImageView isMlearnIcon;
        ImageView isForced;
        TextView courseTitle;
        TextView courseDuration;
        TextView coursePercent;
        BadgeView badgeView;
        ViewGroup typeGroup;
    }
    
}
