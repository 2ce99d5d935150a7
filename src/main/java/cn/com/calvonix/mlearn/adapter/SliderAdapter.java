/*
 * Supplies ViewPager pages for a banner slider, either from JSON slide objects or from an array of
 * drawable resource ids. With two or more slides, getCount reports Integer.MAX_VALUE and
 * instantiateItem folds every page index back into the slide range with a modulo, so the pager can
 * keep scrolling. JSON slides load their image by URL and get a click listener. The listener opens
 * a course, a folder or a web view according to the slide's action field.
 */
package cn.com.calvonix.mlearn.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.activity.CourseActivity;
import cn.com.calvonix.mlearn.activity.FolderDetailActivity;
import cn.com.calvonix.mlearn.activity.WebViewActivity;
import cn.com.calvonix.mlearn.utils.ImageLoaderUtils;
import cn.com.calvonix.mlearn.utils.URLtoUTF8Helper;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class SliderAdapter extends PagerAdapter {

  private Context context;
  /**
   * The slide count is fixed at construction. getCount and the modulo in instantiateItem both rely
   * on it, so later changes to the array are not seen.
   */
  private int slideLength;
  private JSONArray slidesDataArray;
  /**
   * Taken once per adapter and appended to every image URL, so a new adapter requests URLs that
   * differ from those of earlier instances.
   */
  private long timeStamp = Calendar.getInstance().getTimeInMillis();
  /**
   * Drawable ids from the second constructor; the JSON constructor leaves this null.
   */
  private int[] img;

  public SliderAdapter(Context context, JSONArray slidesDataArray) {
    this.context = context;
    this.slideLength = slidesDataArray.length();
    this.slidesDataArray = slidesDataArray;
  }

  public SliderAdapter(Context context, int[] img) {
    this.context = context;
    this.slideLength = img.length;
    this.img = img;
  }

  /**
   * With one slide the pager gets one page and does not wrap, and with none it gets no page;
   * otherwise pages are mapped back by the modulo in instantiateItem.
   */
  @Override
  public int getCount() {
    // 当轮播的图片,图片的数量大于一张时,才实现无穷循环
    return slideLength <= 1 ? slideLength : Integer.MAX_VALUE;
  }

  @Override
  public boolean isViewFromObject(View arg0, Object arg1) {
    // Each page object is the inflated view itself, as returned by instantiateItem.
    return arg0 == arg1;
  }

  @Override
  public int getItemPosition(Object object) {
    return super.getItemPosition(object);
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {

    // With 3 slides, pager position 7 becomes slide 1.
    position = position % slideLength;

    View view = LayoutInflater.from(context).inflate(R.layout.item_headpic, null, false);
    ImageView iv = (ImageView) view.findViewById(R.id.iv_head_pic);
    if (slidesDataArray != null) {
      if (slidesDataArray.length() > 0) {
        try {
          // The slide's image_url1 goes through URLtoUTF8Helper, then "&_t=" and the timestamp are
          // appended.
          String utf8Url = URLtoUTF8Helper.toUtf8String(slidesDataArray.getJSONObject(position).optString("image_url1"));
          ImageLoaderUtils.loadImage(utf8Url + "&_t=" + timeStamp, iv);
          iv.setOnClickListener(new SliderOnClickListener(slidesDataArray.getJSONObject(position)));
        } catch (JSONException e) {
          // The else and catch paths take the drawable id at the same index from img.
          iv.setImageResource(img[position]);
        }
      } else {
        iv.setImageResource(img[position]);
      }
    } else {
      iv.setImageResource(img[position]);
    }

    // The view is added to the container here, and destroyItem later removes the same view object.
    container.addView(view);
    return view;
  }

  class SliderOnClickListener implements View.OnClickListener {
    private JSONObject obj;

    SliderOnClickListener(JSONObject obj) {
      this.obj = obj;
    }

    @Override
    public void onClick(View v) {
      // optString returns an empty string for any missing key.
      String action = obj.optString("action");
      String desc = obj.optString("descrpt");
      String action_url1 = obj.optString("action_url1");
      String param1 = obj.optString("param1");
      String param2 = obj.optString("param2");
      String param3 = obj.optString("param3");
      String param4 = obj.optString("param4");
      KJLoger.log("MyOnClickListener", obj.optString("image_url1"));

      if (action != null) {
        // Uppercased so the match ignores case; for example, "openCourse" opens a course.
        action = action.toUpperCase();
      }
      if ("OPENCOURSE".equals(action)) {
        Intent it = new Intent(context, CourseActivity.class);
        it.putExtra("backText", context.getResources().getString(R.string.toolBarBactText));
        it.putExtra("course_id", param1);
        // NEW_TASK is added because Android needs it for startActivity when the context is not an
        // Activity.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
      } else if ("OPENFOLDER".equals(action)) {
        Intent intent = new Intent(context, FolderDetailActivity.class);
        intent.putExtra("folder_id", param1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      } else {
        // Any other action, including an empty one, goes to the web view with every slide field
        // passed along.
        Intent it = new Intent(context, WebViewActivity.class);
        it.putExtra("action", action);
        it.putExtra("desc", desc);
        it.putExtra("action_url1", action_url1);
        it.putExtra("param1", param1);
        it.putExtra("param2", param2);
        it.putExtra("param3", param3);
        it.putExtra("param4", param4);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
      }
    }

  }
}
