/*
 * Binds a JSONArray of recommended course objects to list rows. getView inflates or recycles a row
 * and caches its child views in a holder tag. It then fills in the picture, title, duration,
 * thumbs-up count, an mlearn marker, a forced marker and one icon per content format code.
 * getCount and getItem read the array directly, and the item id is simply the position.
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

public class RecommendsAdapter extends BaseAdapter {
    
    
    /**
     * Holds a reference to the caller's array; the constructor replaces this empty default.
     */
    private JSONArray recommendsDataArray = new JSONArray();
    private Context context;
    private LayoutInflater mInflater;
    
    
    

    public RecommendsAdapter(Context context, JSONArray recommendsDataArray) {
        this.context = context;
        this.recommendsDataArray = recommendsDataArray;
        this.mInflater = LayoutInflater.from(context);
        
    }

    @Override
    public int getCount() {
        return recommendsDataArray.length();
    }

    @Override
    public Object getItem(int position) {
        // Yields null after logging when getJSONObject throws, for example for an index past the
        // end.
        JSONObject jsonObject = null;
        try {
            jsonObject = recommendsDataArray.getJSONObject(position);
        } catch (JSONException e) {
            KJLoger.log("JSONException" , e.toString());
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
            // Child views are looked up once per inflated row and kept as the view's tag; this row
            // has no badge.
            convertView = mInflater.inflate(R.layout.recommends_item, null);
            myCoursesViewHolder.courseImg = (ImageView) convertView.findViewById(R.id.m_course_icon);
            myCoursesViewHolder.isMlearnIcon = (ImageView) convertView.findViewById(R.id.ismlearn_icon);
            myCoursesViewHolder.courseTitle = (TextView) convertView.findViewById(R.id.m_course_title);
            myCoursesViewHolder.courseDuration = (TextView) convertView.findViewById(R.id.m_duration);
            myCoursesViewHolder.courseThumbsup = (TextView) convertView.findViewById(R.id.m_thumbsup);
            myCoursesViewHolder.courseTypeGroup = (ViewGroup) convertView.findViewById(R.id.m_course_type_group);
            myCoursesViewHolder.isForced = (ImageView) convertView.findViewById(R.id.isforced_icon);
            convertView.setTag(myCoursesViewHolder);
        }else{
            myCoursesViewHolder = (MyCoursesViewHolder)convertView.getTag();
            // Icons are appended on every bind, so a recycled row must lose its old ones first.
            myCoursesViewHolder.courseTypeGroup.removeAllViews();
          myCoursesViewHolder.isMlearnIcon.setVisibility(View.GONE);
        }
        
        try {
            JSONObject ob = (JSONObject) recommendsDataArray.get(position);
            String img_url = ob.optString("image_src");
            String title = ob.optString("title");
            String thumbsup = ob.optString("thumbsup");
            String duration = ob.optString("duration");
            String content_formats = ob.optString("content_formats");
          String mlearn = ob.optString("mlearn");
          // Each flag shows its icon only for the exact string "1". Both branches set visibility,
          // so a reused row drops the previous item's state.
          if(!"1".equals(mlearn)) {
            myCoursesViewHolder.isMlearnIcon.setVisibility(View.GONE);
          } else {
            myCoursesViewHolder.isMlearnIcon.setVisibility(View.VISIBLE);
          }
          
          String forced = ob.optString("forced");
          if(!"1".equals(forced)) {
            myCoursesViewHolder.isForced.setVisibility(View.GONE);
          } else {
            myCoursesViewHolder.isForced.setVisibility(View.VISIBLE);
          }
            // Resets to the default picture before any load, so a recycled row does not show the
            // old image; the default stays when image_src is empty.
            myCoursesViewHolder.courseImg.setImageResource(R.drawable.def_course);
            if (!Util.isEmpty(img_url)) {
                ImageLoaderUtils.loadImage(img_url, myCoursesViewHolder.courseImg);
            }

            myCoursesViewHolder.courseTitle.setText(title);
            myCoursesViewHolder.courseDuration.setText(duration);
            myCoursesViewHolder.courseThumbsup.setText(thumbsup);
            
            
            // Codes map "3" to document, "9" to video, "10" to slide and any other code to the
            // generic icon; "10,7" gives a slide icon, then a generic one.
            if(!Util.isEmpty(content_formats)){
                String[] types =  content_formats.split(",");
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
                    // Empty tokens from the split still build an ImageView, which is then dropped.
                    if(!Util.isEmpty(type)){
                        myCoursesViewHolder.courseTypeGroup.addView(imageView);
                    }
                    
                }
            }
            
        } catch (JSONException e) {
            // On a read failure the row is returned with whatever was already bound to it.
            KJLoger.log("JSONException" , e.toString());
        }
        return convertView;
    }

    /**
     * This holder is nested in this adapter and is a separate type from MyCoursesAdapter's holder
     * of the same name.
     */
    public class MyCoursesViewHolder {
        ImageView courseImg;
      ImageView isMlearnIcon;
        ImageView isForced;
        TextView courseTitle;
        TextView courseDuration;
        TextView courseThumbsup;
        ViewGroup courseTypeGroup;
    }
    
}
