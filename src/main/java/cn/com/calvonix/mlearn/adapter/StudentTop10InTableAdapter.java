/*
 * Feeds a ranking list from a JSON array whose final object getView and the constructor both take
 * to be the current user's own entry, with the earlier objects as ranked students in order. The
 * constructor checks once whether that final username also appears among the ranked entries, and
 * getCount uses the resulting flag either to hide the trailing duplicate or to keep it as an extra
 * last row. getView fills recycled rows through a holder and loads avatars from a URL built from
 * stored settings. It also marks the user's row in red and chooses between medal icons and numeric
 * ranks by position.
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

public class StudentTop10InTableAdapter extends BaseAdapter {
    private JSONArray dataArray = new JSONArray();
    private LayoutInflater mInflater;
    /**
     * Set by the constructor when the last entry's username, compared after upper-casing, matches
     * an earlier entry; getCount reads it to decide whether that last entry gets its own row.
     */
    private boolean mineInTops = false;
    private Context context;

    public StudentTop10InTableAdapter(Context context, JSONArray dataArray) {
        this.context = context;
        this.dataArray = dataArray;
        mInflater = LayoutInflater.from(context);
        // 判断我是否在TOP10中
        if (dataArray.length() > 1) {
            JSONObject obj = null;
            try {
                obj = (JSONObject) dataArray.get(this.dataArray.length() - 1);
                String usernameMine = obj.optString("username").toUpperCase();
                String usernameTemp = "";
                // The loop stops one short of the end so the last entry is never compared with
                // itself; for 11 entries it checks indices 0 to 9 and stops at the first match.
                for (int i = 0; i < this.dataArray.length() - 1; i++) {
                    obj = (JSONObject) this.dataArray.get(i);
                    usernameTemp = obj.optString("username").toUpperCase();
                    if (usernameMine.equals(usernameTemp)) {
                        mineInTops = true;
                        break;
                    }
                }
            } catch (JSONException e) {
            }

        }
    }

    /**
     * Example with 11 entries: if the user's name is among the first 10, 10 rows are shown and the
     * trailing copy is dropped; otherwise all 11 are shown, the last being the user's own entry.
     */
    @Override
    public int getCount() {
        // 如果只有一条数据，则直接返回0
        if (dataArray.length() <= 1) {
            return 0;
        } else {
            // 如果我在TOP10中，则JSONArray的最后一个是我
            if (mineInTops) {
                return dataArray.length() - 1;
            } else {
                return dataArray.length();
            }
        }

    }

    @Override
    public Object getItem(int position) {
        try {
            // Positions map straight onto array indices; a JSONException for an out-of-range index
            // or a non-object element is logged and null returned.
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
        StudentListItemViewHolder holder;
        // 如果没有缓存的View，就实例化一个，否则直接使用
        if (convertView == null) {
            holder = new StudentListItemViewHolder();
            convertView = mInflater.inflate(R.layout.student_list_item, null);
            holder.imageHeader = (ImageView) convertView.findViewById(R.id.imageHeader);
            holder.imageRank = (ImageView) convertView.findViewById(R.id.imageRank);
            holder.txtCredit = (TextView) convertView.findViewById(R.id.txtCredit);
            holder.txtPsnname = (TextView) convertView.findViewById(R.id.txtPsnname);
            holder.txtPsnname1 = (TextView) convertView.findViewById(R.id.txtPsnname1);
            holder.txtRank = (TextView) convertView.findViewById(R.id.txtRank);
            // 得到一个holder，并存下来
            convertView.setTag(holder);
        } else {
            holder = (StudentListItemViewHolder) convertView.getTag();
        }

        try {
            // 获取Json数据中的每一项数据，并转到指定的字段中
            JSONObject ob = (JSONObject) dataArray.get(position);

            // Host and ck are read from the private "setting" preferences on each call and go only
            // into the avatar URL.
            SharedPreferences settings = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
            String ck = settings.getString("ck", null);

            String protocol_host = settings.getString("protocol_host", null);
            String username = ob.optString("username");

            // haspic defaults to 0 when the key is missing, so such rows show the default head
            // image.
            int haspic = ob.optInt("haspic", 0);// 1有图；0没有图
            if (haspic != 0) {
                // A bitmap already held on the holder is shown directly; otherwise the URL is
                // assembled from the stored host, ck and this row's username and the image is
                // loaded asynchronously.
                if (holder.imageCache != null) {
                    holder.imageHeader.setImageBitmap(holder.imageCache);
                } else {
                    String image_src = null;
                    try {
                        image_src = protocol_host + "/mlearn/s.pic.f?ck=" + ck + "&picusername=" + username;
                        // 异步调用下载图片
                        ImageLoaderUtils.loadImage(image_src, holder.imageHeader);
                    } catch (Exception e) {
                        // A failure while building the URL or starting the load is only logged,
                        // and the image view keeps whatever it showed before.
                        KJLoger.log("Error to get psn image for user " + username, e.getMessage());
                    }

                }
            } else {
                // 显示默认图片
                holder.imageHeader.setImageResource(R.drawable.head_default);
            }
            // 获取JSONArray中最后一个项（为我）的用户名
            JSONObject mine = (JSONObject) dataArray.get(dataArray.length() - 1);
            // The last array entry is the reference for "me" on every row, so the user is
            // highlighted both inside the ranking and as the extra last row.
            String usernameMine = mine.optString("username").toUpperCase();
            String usernameTemp = ob.optString("username").toUpperCase();
            String psnname = ob.optString("psnname");
            holder.txtCredit.setText(ob.optString("credit"));
            // Ranked rows are numbered by position, so index 4 shows 5; only the final array index
            // takes the entry's own "rank" field, which is how a user outside the ranking still
            // shows a rank.
            if (position < dataArray.length() - 1) {
                holder.txtRank.setText(Integer.toString(position + 1));
            } else {
                holder.txtRank.setText(ob.optString("rank"));
            }
            // Both colour branches are set on every call because rows are recycled, and a view
            // last used for the user's row would otherwise keep its red text.
            if (usernameMine.equals(usernameTemp)) {
                psnname = "我";
                holder.txtPsnname.setTextColor(holder.txtPsnname.getResources().getColor(R.color.red));
                holder.txtCredit.setTextColor(holder.txtCredit.getResources().getColor(R.color.red));
            } else {
                holder.txtPsnname.setTextColor(holder.txtPsnname.getResources().getColor(R.color.content_font_color));
                holder.txtCredit.setTextColor(holder.txtCredit.getResources().getColor(R.color.content_font_color));
            }
            holder.txtPsnname.setText(psnname);
            // 默认不显示名次数字，显示名次图标
            holder.txtRank.setVisibility(View.GONE);
            holder.imageRank.setVisibility(View.VISIBLE);
            // 如果是前三名，显示名次图标
            // The last row, when it is the user's own entry from outside the ranking, shows its rank.
            if (position >= dataArray.length() - 1) {
                holder.txtRank.setVisibility(View.VISIBLE);
                holder.imageRank.setVisibility(View.GONE);
            } else if (position == 0) {
                holder.imageRank.setImageResource(R.drawable.award_gold);
            } else if (position == 1) {
                holder.imageRank.setImageResource(R.drawable.award_silver);
            } else if (position == 2) {
                holder.imageRank.setImageResource(R.drawable.award_copper);
            } else {
                // 4名之后，显示名次号码
                holder.txtRank.setVisibility(View.VISIBLE);
                holder.imageRank.setVisibility(View.GONE);
            }
            //组织名称
            String company_name = ob.optString("company_name");
            String job_name =ob.optString("job_name");
            // An empty job name, which is also what optString gives for a missing key, leaves only
            // the company; otherwise the two are joined with a comma, as in "A,B".
            if (job_name.equals("")){
            	holder.txtPsnname1.setText(company_name);
            }else {
            	holder.txtPsnname1.setText(company_name+","+job_name);
			}
        } catch (JSONException e) {
            KJLoger.log("JSONException", e.toString());
        }
        return convertView;
    }

    /**
     * Keeps the row's child views after the first inflation so recycled rows skip the lookups;
     * stored as the row view's tag.
     */
    public class StudentListItemViewHolder {
        /**
         * When non-null, getView shows this bitmap instead of starting a download.
         */
        Bitmap imageCache = null;
        // 排名
        TextView txtRank;
        // 图片—头像
        ImageView imageHeader;
        // 图片-名次（1，2，3）
        ImageView imageRank;
        // 名字
        TextView txtPsnname;
        // 学分
        TextView txtCredit;
        
      //组织名称
        TextView txtPsnname1;
    }
}
