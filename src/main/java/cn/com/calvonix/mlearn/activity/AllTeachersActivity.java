/*
 * Shows all teachers as tiles in a FlowLayout. initData builds a KJHttp client whose cache time
 * depends on the hour and reads ck and protocol_host from the "setting" preferences. initWidget
 * then calls refreshTeachers once. A successful reply rebuilds the tiles from the "data" array,
 * and each tile carries its teacher JSON as a tag so the shared click listener can open that
 * teacher's url in WebViewActivity. On empty or failed replies the tiles stay as they are, on
 * unreadable ones they are cleared, and each of these cases shows the inherited no-data overlay.
 */
package cn.com.calvonix.mlearn.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.layout.FlowLayout;
import cn.com.calvonix.mlearn.utils.CatcheHelper;
import cn.com.calvonix.mlearn.utils.EscapeUnescapeHelper;
import cn.com.calvonix.mlearn.utils.ImageLoaderUtils;
import cn.com.calvonix.mlearn.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

public class AllTeachersActivity extends AbstractActivity {

    protected KJHttp kjh;
    protected String ck;
    protected String protocol_host;
    protected SharedPreferences settings;

    /**
     * With click = true, taps on the container also reach widgetClick, which ignores every id
     * except btnBack.
     */
    @BindView(click = true, id = R.id.teachersList)
    protected FlowLayout flowLayout;

    @BindView(click = true, id = R.id.btnBack)
    protected Button fCourseBack;

    @Override
    public void setRootView() {
        setContentView(R.layout.all_teachers_layout);
    }

    @Override
    public void initData() {
        super.initData();

        HttpConfig config = new HttpConfig();
        // Takes the current hour from "HH"; a value that can't be parsed falls back to 0, which
        // picks the longer cache time.
        int hour = StringUtils.toInt(StringUtils.getDataTime("HH"), 0);
        // 13点至21点之间缓存时间较短
        if (hour > 12 && hour < 22) {
            config.cacheTime = 100;
        } else {
            config.cacheTime = 400;
        }
        config.useDelayCache = true;

        kjh = new KJHttp(config);

        settings = this.getSharedPreferences("setting", MODE_PRIVATE);
        ck = settings.getString("ck", null);
        protocol_host = settings.getString("protocol_host", null);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        //教师显示内容
        refreshTeachers();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);

        if (v.getId() == R.id.btnBack) {
            finish();
        }
    }

    /**
     * 刷新教师列表
     */
    private void refreshTeachers() {
        HttpParams params = new HttpParams();
        //ck作为服务区分身份的参数
        params.putHeaders("ck", ck);

        String svcString = getResources().getString(R.string.teacher_service);
        String fnString = "getAllTeachers";
        params.putHeaders("svc", svcString);
        params.putHeaders("fn", fnString);

        String postUrl = protocol_host + getResources().getString(R.string.service_url) +
                "?ck=" + ck + "&svc=" + svcString + "&fn=" + fnString;

        // 检查网络是否正常
        if (SystemTool.checkNet(this)) {
            // 网络可用时清除缓存
            CatcheHelper.clearnCacheDataByUrl(postUrl, kjh, getApplicationContext());
        }


        // Before this post, the cached entry for this URL is cleared only when the network is up;
        // offline, the entry is left as it is.
        kjh.jsonPost(postUrl, params, true, new HttpCallBack() {
            @Override
            public void onSuccess(String resultStr) {
                super.onSuccess(resultStr);

                // Unlike the news screen, an empty reply shows the no-response toast as well as
                // the overlay, and any existing tiles stay in place.
                if (Util.isEmpty(resultStr)) {
                    Toast.makeText(getApplicationContext(), R.string.server_callback_none, Toast.LENGTH_SHORT).show();
                    toastNodata(getResources().getString(R.string.teachers_nodata));

                } else {

                    try {

                        JSONObject obj = EscapeUnescapeHelper.parseJSONObject(resultStr);

                        int status = obj.optInt("status", 0);
                        // A reply without a status reads as 0 and counts as a failure, and the
                        // current tiles are kept.
                        if (status == 0) {

                            String msg = obj.getString("msg");
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            toastNodata(getResources().getString(R.string.teachers_nodata));
                        } else {

                            JSONArray dataArray = obj.getJSONArray("data");

                            LayoutInflater mInflater = LayoutInflater.from(AllTeachersActivity.this);

                            // Old tiles are removed before new ones are added, so repeated loads
                            // don't duplicate teachers.
                            flowLayout.removeAllViews();

                            for (int i = 0; i < dataArray.length(); i++) {
                                View view = mInflater.inflate(R.layout.teacher_item, null);

                                // The element is cast, so an element that isn't an object throws
                                // and ends in the catch below.
                                JSONObject teacherObj = (JSONObject) dataArray.get(i);

                                ImageView headImage = (ImageView) view.findViewById(R.id.teacher_icon);
                                TextView psnname = (TextView) view.findViewById(R.id.teacher_name);

                                String imageSrc = teacherObj.getString("image_src");
                                // The ck value is added to the image URL as one more query
                                // parameter.
                                ImageLoaderUtils.loadImage(imageSrc + "&ck=" + ck, headImage);

                                // Each tile gets its own listener; all of them act alike and read
                                // the teacher from the tag set next.
                                view.setOnClickListener(new OnTeacherItemClickListener());
                                // The tag holds the whole teacher object, which is later read back
                                // for its url and psnname.
                                view.setTag(teacherObj);

                                psnname.setText(teacherObj.getString("psnname"));
                                flowLayout.addView(view);
                            }

                            // An empty array leaves the layout cleared and shows the teachers
                            // no-data overlay.
                            if (dataArray.length() == 0) {
                                toastNodata(getResources().getString(R.string.teachers_nodata));
                            } else {
                                clearNodataToast();
                            }
                        }
                    } catch (Exception e) {
                        KJLoger.log("folder_service  Exception:", e.toString());
                        Toast.makeText(getApplicationContext(), R.string.server_callback_none, Toast.LENGTH_SHORT).show();
                        // Clearing here removes the tiles added before the failing element, so a
                        // half-built list never stays on screen.
                        flowLayout.removeAllViews();
                        toastNodata(getResources().getString(R.string.teachers_nodata));
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);

                // An error number of -1 is shown as a network error; any other number is shown
                // with its message.
                if (errorNo == -1) {
                    Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), errorNo + ":" + strMsg, Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    @Override
    protected int getRootNodeResourceId() {
        // Turns on the inherited no-data overlay for this layout's root.
        return R.id.root_layout;
    }

    /**
     * Teacher图像点击事件,打开网页
     */
    private class OnTeacherItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Views without a tag are ignored.
            if (v.getTag() != null) {
                try {
                    JSONObject teacherObj = (JSONObject) v.getTag();
                    Intent it =
                            new Intent(getApplicationContext(), WebViewActivity.class);
                    // A missing url or psnname is only logged, and no page opens.
                    String url = teacherObj.getString("url");
                    it.putExtra("action_url1", url);
                    it.putExtra("desc", teacherObj.getString("psnname"));
                    showActivity(AllTeachersActivity.this, it);
                } catch (JSONException e) {
                    KJLoger.log("JSONException", e.toString());
                }
            }
        }
    }
}
