/*
 * Lists all news items in a pull-to-refresh list. initData builds a KJHttp client whose cache time
 * depends on the hour and reads ck and protocol_host from the "setting" preferences. initWidget
 * then wires up the list and calls refreshNews, and each pull gesture calls it again. Each
 * successful reply replaces newsDataArray and the list adapter, and tapping a row opens that
 * item's url in WebViewActivity with its title. Empty, failed or unreadable replies show the
 * inherited no-data overlay, and every request end stops the refresh indicator.
 */
package cn.com.calvonix.mlearn.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.adapter.AllNewsAdapter;
import cn.com.calvonix.mlearn.utils.CatcheHelper;
import cn.com.calvonix.mlearn.utils.EscapeUnescapeHelper;
import cn.com.calvonix.mlearn.utils.Util;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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

public class AllNewsActivity extends AbstractActivity {

    protected KJHttp kjh;
    protected String ck;
    protected String protocol_host;
    protected SharedPreferences settings;

    @BindView(id = R.id.allNewsListView)
    protected PullToRefreshListView fPullToRefreshListView;
    /**
     * The inner ListView of the pull-to-refresh widget; it is null until initPullRefreshView runs.
     */
    ListView fNewsListView;

    @BindView(click = true, id = R.id.btnBack)
    protected Button fCourseBack;

    //消息数据
    private JSONArray newsDataArray = null;

    @Override
    public void setRootView() {
        setContentView(R.layout.all_news_layout);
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
        // Must run first because it assigns fNewsListView, which the item listener below uses.
        initPullRefreshView();

        //消息内容
        refreshNews();

        fNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (newsDataArray != null) {
                    try {
                        // The list position is one ahead of the array index, so tapping position 1
                        // reads element 0.
                        JSONObject mOb = newsDataArray.getJSONObject(position - 1);
                        Intent it =
                                new Intent(getApplicationContext(), WebViewActivity.class);
                        String url = mOb.getString("url");
                        it.putExtra("action_url1", url);
                        it.putExtra("desc", mOb.getString("title"));
                        showActivity(AllNewsActivity.this, it);

                    } catch (JSONException e) {
                        // A missing url or title is only logged, and no page opens.
                        KJLoger.log("JSONException", e.toString());
                    }
                }
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);

        if (v.getId() == R.id.btnBack) {
            finish();
        }
    }

    /**
     * 初始化PullRefreshView
     */
    private void initPullRefreshView() {
        fPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // 刷新数据
                refreshNews();
            }
        });
        // Only wires up the widget; no data is loaded here.
        fNewsListView = fPullToRefreshListView.getRefreshableView();
    }

    /**
     * 刷新消息
     */
    private void refreshNews() {
        HttpParams params = new HttpParams();
        //ck作为服务区分身份的参数
        params.putHeaders("ck", ck);

        String svcString = getResources().getString(R.string.news_service);
        String fnString = "getAllNews";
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

                if (Util.isEmpty(resultStr)) {
                    toastNodata(getResources().getString(R.string.news_nodata));

                } else {

                    try {

                        JSONObject obj = EscapeUnescapeHelper.parseJSONObject(resultStr);

                        // A reply without a status reads as 0 and counts as a failure.
                        int status = obj.optInt("status", 0);
                        if (status == 0) {

                            String msg = obj.getString("msg");
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            toastNodata(getResources().getString(R.string.news_nodata));

                        } else {

                            // The array is replaced before the new adapter is built, so taps index
                            // the data now on screen.
                            newsDataArray = obj.getJSONArray("data");

                            AllNewsAdapter allNewsAdapter = new AllNewsAdapter(getBaseContext(),
                                    newsDataArray);
                            // A fresh adapter is set on every refresh rather than the old one
                            // being updated.
                            fNewsListView.setAdapter(allNewsAdapter);

                            allNewsAdapter.notifyDataSetChanged();

                            // An empty array still installs an empty adapter and then shows the
                            // news no-data overlay; a non-empty array hides the overlay.
                            if (newsDataArray.length() == 0) {
                                toastNodata(getResources().getString(R.string.news_nodata));
                            } else {
                                clearNodataToast();
                            }
                        }
                    } catch (Exception e) {
                        // A parse error or a missing key lands here and shows both the toast and
                        // the overlay.
                        KJLoger.log("folder_service  Exception:", e.toString());
                        Toast.makeText(getApplicationContext(), R.string.server_callback_none, Toast.LENGTH_SHORT).show();
                        toastNodata(getResources().getString(R.string.news_nodata));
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

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the pull indicator stops either way.
                fPullToRefreshListView.onRefreshComplete();
            }
        });
    }

    @Override
    protected int getRootNodeResourceId() {
        // Turns on the inherited no-data overlay for this layout's root.
        return R.id.root_layout;
    }

}
