/*
 * Shows one folder's sub-folders and courses in a pull-to-refresh expandable list and opens
 * whichever entry is tapped. initData reads ck and protocol_host from the "setting" preferences
 * and builds the KJHttp client. initWidget fills the shared Folder from the intent extras and
 * starts the first load. Each load (initFolderCourses, also run on pull-down) first draws any
 * cached reply, then posts getFolderDetails and on success rewrites the Folder and rebuilds the
 * adapter through reFlushFolderList. The same Folder is read by the adapter and by the click
 * listener, which tells folders from courses by child index.
 */
package cn.com.calvonix.mlearn.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.adapter.FolderDetailAdapter;
import cn.com.calvonix.mlearn.bean.Folder;
import cn.com.calvonix.mlearn.utils.CatcheHelper;
import cn.com.calvonix.mlearn.utils.EscapeUnescapeHelper;
import cn.com.calvonix.mlearn.utils.Util;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.http.Request;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

public class FolderDetailActivity extends AbstractActivity {
    
    @BindView(id = R.id.folderCoursesListView)
    protected PullToRefreshExpandableListView fPullRefreshCoursesListView;
    
    @BindView(id = R.id.txtFolderTitle)
    protected TextView txtFolderTitle;
    
    /**
     * Not bound by annotation: initPullRefreshView takes it from the pull-to-refresh wrapper, so
     * it stays null until that runs.
     */
    ExpandableListView fCoursesListView;
    
    @BindView(id = R.id.progressBarFolder)
    protected ProgressBar progressBarFolder;
    
    @BindView(click = true, id = R.id.btnBack)
    protected Button fCourseBack;
    
    /**
     * Starts from the intent extras and is then overwritten by cached and network replies; the
     * adapter and ChildClickListener both read it.
     */
    protected Folder folder = null;
    /**
     * Any value other than 1 leaves the mlearn parameter out of the URL entirely rather than
     * sending 0.
     */
    protected byte mlearn = 1; // 是否只获取mlearn课程数据：1：是（默认），0：否
    protected SharedPreferences settings;
    protected String ck;
    protected String protocol_host;
    protected KJHttp kjh;
    protected FolderDetailAdapter folderDetailAdapter;
    
    @Override
    public void setRootView() {
	setContentView(R.layout.folder_detail_layout);
    }
    
    @Override
    public void initData() {
	super.initData();
	HttpConfig config = new HttpConfig();
	config.cacheTime = 10080;// 7天缓存
	config.useDelayCache = true;
	kjh = new KJHttp(config);
	settings = getSharedPreferences("setting", Context.MODE_PRIVATE);// 通过NAME找到SHAREDPREFERENCES对象
	ck = settings.getString("ck", null);
	protocol_host = settings.getString("protocol_host", null);
    }
    
    @Override
    public void initWidget() {
	super.initWidget();
	folder = new Folder();
	Intent intent = getIntent();
	if (intent.hasExtra("folder_id")) {
	    folder.setFolderId(intent.getStringExtra("folder_id"));
	}
	if (intent.hasExtra("name")) {
	    String name = intent.getStringExtra("name");
	    folder.setFolderName(name);
	    // The title is set only from this extra; without it the folder is named with R.string.all,
	    // and later replies never update the title view.
	    txtFolderTitle.setText(name);
	} else {
	    folder.setFolderName(getResources().getString(R.string.all));
	}
	if (intent.hasExtra("image_src")) {
	    folder.setImageSrc(intent.getStringExtra("image_src"));
	}
	// Must come before initFolderCourses and the listener below, because it assigns
	// fCoursesListView.
	initPullRefreshView();
	initFolderCourses();
	fCoursesListView.setOnChildClickListener(new ChildClickListener());
    }
    
    public void reFlushFolderList() {
	// Each load replaces the adapter with a new one over the shared folder, and the first group is
	// opened so its children show without a tap.
	folderDetailAdapter = new FolderDetailAdapter(getBaseContext(), folder);
	fCoursesListView.setAdapter(folderDetailAdapter);
	folderDetailAdapter.notifyDataSetChanged();
	fCoursesListView.expandGroup(0);
    }
    
    private void initPullRefreshView() {
	// 设置下拉刷新监听器
	fPullRefreshCoursesListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
	    
	    @Override
	    public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		initFolderCourses();
	    }
	});
	// 实例化List
	fCoursesListView = fPullRefreshCoursesListView.getRefreshableView();
	// remove group indicator arrow
	fCoursesListView.setGroupIndicator(null);
    }
    
    /**
     * 点击事件处理
     */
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
     * FolderList 数据
     */
    protected void initFolderCourses() {
	String uri = null;
	String fn = "getFolderDetails";// 服务接口地址
	HttpParams params = new HttpParams();
	params.putHeaders("ck", ck);
	String svcString = getResources().getString(R.string.folder_service);
	params.putHeaders("svc", svcString);
	params.putHeaders("fn", fn);
	// The same values go both in headers and in the query. For example, folder id 12 with mlearn 1
	// gives ...?ck=<ck>&svc=<svc>&fn=getFolderDetails&folderId=12&mlearn=1. This uri is also used
	// to look up the cache.
	uri = protocol_host + getResources().getString(R.string.service_url) + "?ck=" + ck + "&svc="
		+ svcString + "&fn=" + fn;
	if (!Util.isEmpty(folder.getFolderId())) {
	    uri += "&folderId=" + folder.getFolderId();
	}
	if (mlearn == 1) {
	    uri += "&mlearn=" + mlearn;
	}
	// 先显示缓存数据
	showCacheFoldersData(uri, params);
	// 如果有网络则清理缓存
	if (SystemTool.checkNet(this)) {
	    // The cache for this uri is cleared only when online, and only after the cached copy has
	    // been drawn, so offline users keep seeing it.
	    CatcheHelper.clearnCacheDataByUrl(uri, kjh, getApplicationContext());
	}
	final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
	// A pull-down already shows its own spinner, so the bar animates only for loads not started by
	// pulling. It loops 0 to 100 every 4 s until onFinish ends it.
	if (!fPullRefreshCoursesListView.isRefreshing()) {
	    progressBarFolder.setVisibility(View.VISIBLE);
	    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
		    int progress = (Integer) valueAnimator.getAnimatedValue();
		    progressBarFolder.setProgress(progress);
		}
	    });
	    valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
	    valueAnimator.setDuration(4000L);
	    valueAnimator.start();
	}
	Request request = kjh.jsonPost(uri, params, true, new HttpCallBack() {
	    @Override
	    public void onSuccess(String resultStr) {
		super.onSuccess(resultStr);
		if (Util.isEmpty(resultStr)) {
		    Toast.makeText(getApplicationContext(), R.string.server_callback_none, Toast.LENGTH_SHORT)
			    .show();
		} else {
		    try {
			JSONObject obj = EscapeUnescapeHelper.parseJSONObject(resultStr);
			// A missing status counts as 0 and is handled as an error; if msg is also missing,
			// getString throws and the catch below shows the empty-reply message.
			int status = obj.optInt("status", 0);
			if (status == 0) {
			    String msg = obj.getString("msg");
			    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			} else {
			    // 刷新folder
			    if (!Util.isEmpty(folder.getFolderId())) {
				folder.setFolderName(obj.getJSONObject("data").optString("name"));
				folder.setImageSrc(obj.getJSONObject("data").optString("image_src"));
			    } else {
				folder.setFolderName(getResources().getString(R.string.all));
			    }
			    // optJSONArray gives null for an absent key, so either list may be null;
			    // ChildClickListener checks sub-folders for null.
			    folder.setSubFolders(obj.getJSONObject("data").optJSONArray("folders"));
			    folder.setCourses(obj.getJSONObject("data").optJSONArray("courses"));
			    reFlushFolderList();
			}
		    } catch (Exception e) {
			KJLoger.log("folder_service  Exception:", e.toString());
			Toast.makeText(getApplicationContext(), R.string.server_callback_none, Toast.LENGTH_SHORT)
				.show();
		    }
		}
	    }
	    
	    @Override
	    public void onFailure(int errorNo, String strMsg) {
		super.onFailure(errorNo, strMsg);
		// -1 gets the generic network message; any other code is shown as code:message.
		if (errorNo == -1) {
		    Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
		} else {
		    Toast.makeText(getApplicationContext(), errorNo + ":" + strMsg, Toast.LENGTH_SHORT).show();
		}
	    }
	    
	    @Override
	    public void onFinish() {
		super.onFinish();
		// Stops the bar and closes the pull-down spinner once the request is done.
		valueAnimator.end();
		progressBarFolder.setVisibility(View.GONE);
		// 关闭pulltorefresh
		fPullRefreshCoursesListView.onRefreshComplete();
	    }
	});
	String cacheKey = request.getCacheKey();
	// Invalidates the entry stored under this request's cache key right after the request is
	// queued.
	HttpConfig.mCache.invalidate(cacheKey, true);
    }
    
    /**
     * 显示缓存的数据
     */
    private void showCacheFoldersData(String uri, HttpParams params) {
	// Looks up the cached string for the same uri and params; if it is empty or absent, nothing is
	// drawn.
	String cacheResultStr = kjh.getStringCache(uri, params);
	KJLoger.log("showCacheFoldersData:", cacheResultStr);
	try {
	    if (!Util.isEmpty(cacheResultStr)) {
		JSONObject obj = EscapeUnescapeHelper.parseJSONObject(cacheResultStr);
		// Unlike the network path, the cached name is applied even when there is a folder id; an
		// empty name (optString returns "" when absent) becomes R.string.all.
		folder.setFolderName(obj.getJSONObject("data").optString("name"));
		if (folder.getFolderName() == null || folder.getFolderName().length() == 0) {
		    folder.setFolderName(getResources().getString(R.string.all));
		}
		folder.setImageSrc(obj.getJSONObject("data").optString("image_src"));
		folder.setSubFolders(obj.getJSONObject("data").optJSONArray("folders"));
		folder.setCourses(obj.getJSONObject("data").optJSONArray("courses"));
		reFlushFolderList();
	    }
	} catch (JSONException e) {
	    e.printStackTrace();
	}
    }
    
    protected class ChildClickListener implements ExpandableListView.OnChildClickListener {
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
		long id) {
	    JSONObject item = (JSONObject) folderDetailAdapter.getChild(groupPosition, childPosition);
	    // Children are indexed sub-folders first, then courses. With 3 sub-folders, children 0–2
	    // open another FolderDetailActivity and child 3 onward opens CourseActivity. groupPosition
	    // plays no part, and a null sub-folder list makes every child a course.
	    if (folder.getSubFolders() != null && childPosition < folder.getSubFolders().length()) {
		Intent intent = new Intent(getApplicationContext(), FolderDetailActivity.class);
		intent.putExtra("folder_id", item.optString("id"));
		intent.putExtra("image_src", item.optString("image_src"));
		intent.putExtra("name", item.optString("name"));
		showActivity(FolderDetailActivity.this, intent);
	    } else {
		Intent intent = new Intent(getApplicationContext(), CourseActivity.class);
		intent.putExtra("backText", getResources().getString(R.string.toolBarBactText));
		intent.putExtra("course_id", item.optString("id"));
		intent.putExtra("title", item.optString("title"));
		intent.putExtra("duration", item.optString("duration"));
		intent.putExtra("thumbsup", item.optString("thumbsup"));
		// Course screens receive the image under img_src, while folder screens receive it under
		// image_src.
		intent.putExtra("img_src", item.optString("image_src"));
		intent.putExtra("has_thumbsup", item.optInt("has_thumbsup"));
		showActivity(FolderDetailActivity.this, intent);
	    }
	    // Returning false reports the click as not consumed.
	    return false;
	}
    }
    
}
