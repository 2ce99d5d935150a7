/*
 * Feeds a credit ranking list from a JSONArray whose last element is the current user's own record
 * and whose earlier elements are the ranked students. The constructor decides once whether that
 * user already appears among the ranked entries. getCount and getView use that flag to show either
 * only the ranked rows or a separator row followed by a last row for the user with their own rank.
 * Rows show an avatar, the position and name, and the credit, with colours marking first place and
 * the user.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 学员信用排行 10 适配器
 */
public class StudentTop10Adapter extends BaseAdapter {

  private JSONArray studentTop10DataArray = new JSONArray();
  private Context context;
  private LayoutInflater mInflater;
  /**
   * Set only by the constructor scan: true when the last element's username matches an earlier
   * one, ignoring case.
   */
  private boolean isInTop10 = false;

  public StudentTop10Adapter(Context context, JSONArray studentTop10DataArray) {
    this.context = context;
    this.studentTop10DataArray = studentTop10DataArray;
    // the last entry is the current user; check whether it also appears in the ranking
    if (studentTop10DataArray.length() > 1) {
      try {
        String myUsername =
            ((JSONObject) studentTop10DataArray.get(this.studentTop10DataArray.length() - 1))
                .optString("username").toUpperCase();
        // Stops before the last index so the user's own record is not compared with itself.
        for (int i = 0; i < this.studentTop10DataArray.length() - 1; i++) {

          String currentUsername =
              ((JSONObject) this.studentTop10DataArray.get(i))
                  .optString("username").toUpperCase();

          if (myUsername.equals(currentUsername)) {
            isInTop10 = true;
            break;
          }
        }
      } catch (JSONException e) {

      }
    }
    this.mInflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount() {
    // Take 10 ranked entries plus the own record, so the length is 11. If the user is ranked there
    // are 10 rows. Otherwise there are 12: position 10 is the separator and position 11 is the
    // user's row. With one element or none there are no rows.
    if (studentTop10DataArray.length() <= 1) {
      return 0;
    } else if (isInTop10) {
      return studentTop10DataArray.length() - 1;
    } else {
      return studentTop10DataArray.length() + 1;
    }

  }

  @Override
  public Object getItem(int position) {
    JSONObject jsonObject = null;
    try {
      // Positions outside the array, such as the extra user row, give null here after logging.
      jsonObject = studentTop10DataArray.getJSONObject(position);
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
    MyStudentTop10ViewHolder stu;
    if (convertView == null) {
      stu = new MyStudentTop10ViewHolder();
      convertView = mInflater.inflate(R.layout.stutop10_item, null);
      stu.studentImg = (ImageView) convertView
          .findViewById(R.id.stu_icon);
      stu.studentName = (TextView) convertView
          .findViewById(R.id.stu_name);
      stu.studentCredit = (TextView) convertView
          .findViewById(R.id.stu_credit);
      stu.stucrown = (ImageView) convertView
          .findViewById(R.id.stu_crown);
      convertView.setTag(stu);
    } else {
      stu = (MyStudentTop10ViewHolder) convertView.getTag();
    }
    // The crown is hidden on every bind and shown again only for position 0, so a recycled
    // first-place row does not keep it.
    stu.stucrown.setVisibility(View.GONE);

    if (studentTop10DataArray.length() > 0) {
      try {
        if (!isInTop10) {
          // The two extra positions exist only when the user is unranked; otherwise position
          // length-1 would be the user's own record.
          if (position == studentTop10DataArray.length() - 1) {
            stu.studentImg
                .setImageDrawable(stu.studentImg
                    .getResources().getDrawable(R.drawable.seperator));
            stu.studentName.setText(null);
            stu.studentCredit.setText(null);
            return convertView;
          } else if (position == studentTop10DataArray.length()) {
            stu.studentName
                .setTextColor(stu.studentName.getResources()
                    .getColor(R.color.red));
            stu.studentCredit.setTextColor(stu.studentCredit
                .getResources().getColor(R.color.red));
            JSONObject mine = (JSONObject) studentTop10DataArray
                .get(studentTop10DataArray.length() - 1);
            String rank = mine.optString("rank");
            // This row takes its number from the record's rank field, not from the position.
            stu.studentName.setText(rank + "." + "我");
            String credit = mine.optString("credit");
            stu.studentCredit.setText(credit);
            return convertView;
          }

        }


        JSONObject ob = (JSONObject) studentTop10DataArray.get(position);
        
        SharedPreferences settings = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        String ck = settings.getString("ck", null);
        String protocol_host = settings.getString("protocol_host", null);
        
        String username = ob.optString("username");
        
        // haspic defaults to 0, so a missing key gives the default head picture. A bitmap cached
        // in the holder is used before any load.
        if(ob.optInt("haspic", 0)!=0){
          if (stu.imageCache != null) {
              stu.studentImg.setImageBitmap(stu.imageCache);
          } else {
              String image_src = null;
              try{
                  // The avatar URL is built from the saved protocol_host and ck settings plus this
                  // entry's username.
                  image_src = protocol_host+"/mlearn/s.pic.f?ck="+ck+"&picusername="+username;
                  ImageLoaderUtils.loadImage(image_src, stu.studentImg);
              } catch (Exception e) {
                  KJLoger.log("Error to get psn image for user " + username, e.getMessage());
              }
          }
        } else {
            stu.studentImg.setImageResource(R.drawable.head_default);
        }
        
        JSONObject mine =
            (JSONObject) studentTop10DataArray.get(studentTop10DataArray.length() - 1);
        String myUsername = mine.optString("username").toUpperCase();
        String currentUsername = ob.optString("username").toUpperCase();
        String psnname = ob.optString("psnname");
        // Colours are reset for every ranked row, because a recycled view may carry red or crown
        // colours from an earlier bind.
        stu.studentName
            .setTextColor(stu.studentName.getResources()
                .getColor(R.color.content_font_color));
        stu.studentCredit.setTextColor(stu.studentCredit
            .getResources().getColor(R.color.account_title_color));
        // The user's own ranked row is labelled "我" and shown in red.
        if (myUsername.equals(currentUsername)) {
          psnname = "我";
          stu.studentName.setTextColor(stu.studentName.getResources()
              .getColor(R.color.red));
          stu.studentCredit.setTextColor(stu.studentCredit
              .getResources().getColor(R.color.red));
        }

        // First place takes the crown colour, which overrides the red even on the user's own row.
        if (position == 0) {
          stu.studentName.setTextColor(stu.studentName.getResources()
              .getColor(R.color.crown));
          stu.studentCredit.setTextColor(stu.studentCredit
              .getResources().getColor(R.color.crown));
          stu.stucrown.setVisibility(View.VISIBLE);
        }

        // Ranked rows number from the position; position 2 shows "3." followed by the name.
        String showName = (position + 1) + "." + psnname;

        stu.studentName.setText(showName);

        stu.studentCredit.setText(ob.optString("credit"));

      } catch (JSONException e) {
        KJLoger.log("JSONException", e.toString());
      }
    }

    return convertView;
  }

  public class MyStudentTop10ViewHolder {
    ImageView studentImg;
    ImageView stucrown;
    TextView studentName;
    TextView studentCredit;
    Bitmap imageCache = null;
  }

}
