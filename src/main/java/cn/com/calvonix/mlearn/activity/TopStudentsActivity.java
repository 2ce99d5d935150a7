/*
 * Shows a ranking table of top students fetched from the main service. initData builds a KJHttp
 * client whose cache time depends on the hour and reads ck and protocol_host from preferences.
 * initWidget wires pull-to-refresh and then loads the data, and each pull calls refreshList again.
 * refreshList posts with svc and fn, sent both as headers and in the query, and loads the returned
 * "data" array into a StudentTop10InTableAdapter. Before the post, it clears the cached response
 * when the network is up. The back button finishes the screen.
 */
package cn.com.calvonix.mlearn.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.adapter.StudentTop10InTableAdapter;
import cn.com.calvonix.mlearn.utils.CatcheHelper;
import cn.com.calvonix.mlearn.utils.EscapeUnescapeHelper;
import cn.com.calvonix.mlearn.utils.Util;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

public class TopStudentsActivity extends AbstractActivity {
	
	@BindView(id = R.id.studentsListView)
	protected PullToRefreshListView pullListView;
	ListView fDataListView;
	
	@BindView(click = true, id = R.id.btnBack)
	protected Button fCourseBack;
	
	protected SharedPreferences settings;
	protected KJHttp kjh;
	protected String ck;
	protected String protocol_host;
	
	@Override
	public void setRootView() {
		setContentView(R.layout.topstudents_layout);
	}
	
	@Override
	public void initData() {
		super.initData();
		HttpConfig config = new HttpConfig();
		// The current hour is read as "HH", and a non-numeric value becomes 0. Hours 13 to 21 get
		// a cache time of 100 and all others 400. For example, hour 12 gives 400 and hour 13 gives
		// 100.
		int nowhour = StringUtils.toInt(StringUtils.getDataTime("HH"), 0);
		if (nowhour>12 && nowhour<22){
			config.cacheTime = 100; //缓冲时间
		} else {
			config.cacheTime = 400; //缓冲时间
		}
		config.useDelayCache = true; 
		kjh = new KJHttp(config);
		
		/** 初始化用户信息 */
		settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		ck = settings.getString("ck", null);
		protocol_host = settings.getString("protocol_host", null);
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		initPullRefreshView();
		refreshList();
	}
	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}
	
    /**
     * 
     * @name			initPullRefreshView
     * @description		初始化下拉刷新
     */
	private void initPullRefreshView() {
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshList();
			}
		});
		// The inner ListView is fetched once here, and refreshList later sets its adapter.
		fDataListView = pullListView.getRefreshableView();
	}
	
	/**
	 * Holds the array from the last successful response.
	 */
	private JSONArray dataArray = null;
	private void refreshList() {
        //请求服务器
		HttpParams params = new HttpParams();
		params.putHeaders("ck", ck);
		String svcString = getResources().getString(R.string.main_service);
		String fnString = "topStudent";
		params.putHeaders("svc", svcString);
		params.putHeaders("fn", fnString);
		String postUrl = protocol_host + getResources().getString(R.string.service_url) + "?ck=" + ck + "&svc="+svcString +"&fn=" + fnString;

		// When the network is available, the cached entry for this exact URL is cleared before the
		// post. Offline, the cached entry is left in place.
		if (SystemTool.checkNet(this)){
			// 清就数据
			CatcheHelper.clearnCacheDataByUrl(postUrl, kjh, getApplicationContext());
		}
		
		kjh.jsonPost(postUrl, params, true, new HttpCallBack() {

					@Override
					public void onSuccess(String tStrData) {
						super.onSuccess(tStrData);
						if (Util.isEmpty(tStrData)) {
							Toast.makeText(getApplicationContext(),
									R.string.server_callback_none, Toast.LENGTH_SHORT)
									.show();
						} else {
							try {
								JSONObject obj = EscapeUnescapeHelper
										.parseJSONObject(tStrData);
								int status = obj.optInt("status", 0);
								// Only status 0, which is also the default when it is missing, is
								// treated as failure, so any other value is read as success.
								if (status == 0) {
									// 主函数执行失败
									String tMsg = obj.getString("msg");
									Toast.makeText(getApplicationContext(),
											tMsg, Toast.LENGTH_SHORT).show();
								} else {// 成功
									dataArray = obj.getJSONArray("data");
									
									// 这里的data是我解析文本得到的jsonarray
									StudentTop10InTableAdapter tableAdapter = new StudentTop10InTableAdapter(getBaseContext(), dataArray);
									fDataListView.setAdapter(tableAdapter);
									tableAdapter.notifyDataSetChanged();// 刷新数据
									
								}
							} catch (Exception e) {
								// Any exception, including a missing "msg" or "data", is logged
								// and reported to the user as an empty server reply.
								KJLoger.log("folder_service  Exception:", e.toString());
								Toast.makeText(getApplicationContext(),R.string.server_callback_none,Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						// Error number -1 shows the generic network message. Any other error shows
						// its number and text.
						if (errorNo == -1) {
							// 请求失败
							Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT)
									.show();
						} else {
							// 请求失败
							Toast.makeText(getApplicationContext(), errorNo + ":" + strMsg, Toast.LENGTH_SHORT)
									.show();
						}
					}
					
					@Override
					public void onFinish() {
						super.onFinish();
						// Stops the refresh spinner after success and failure alike.
						pullListView.onRefreshComplete();
					}
				});
	}
	
	@Override
	protected int getRootNodeResourceId() {
		return R.id.root_layout;
	}

}
