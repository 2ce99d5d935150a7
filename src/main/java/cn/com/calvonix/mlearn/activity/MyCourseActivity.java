/*
 * Shows one list of courses, picked by the intent's action extra: the home "my courses" page with
 * three segments (unfinished, finished, forced), history, or favourites. initData builds the
 * KJHttp client and reads ck and protocol_host from the "setting" preferences, and initCourses
 * depends on both, so initData has to run before initWidget. initWidget sets funcName and then
 * starts initCourses. initCourses first draws any cached reply for the request URL, then posts the
 * request, and its callback replaces fCoursesMoreListData and rebuilds the adapter through
 * reFlushFolderList. funcName is shared by segment clicks, pull-to-refresh and broadcasts, and it
 * decides which reply is still wanted.
 */
package cn.com.calvonix.mlearn.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.adapter.CoursesListAdapter;
import cn.com.calvonix.mlearn.bean.Course;
import cn.com.calvonix.mlearn.receiver.NotificationManager;
import cn.com.calvonix.mlearn.utils.EscapeUnescapeHelper;
import cn.com.calvonix.mlearn.utils.ParseFolderJSONHelper;
import cn.com.calvonix.mlearn.utils.Util;
import cn.com.calvonix.mlearn.view.MyCourseSegmentView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 我的课程页面：action 为0 我的课程（分段列表），为1 课程历史，为2 我的收藏
 */

public class MyCourseActivity extends CourseMessageReceiverActivity {

	// 返回键Button
	@BindView(click = true, id = R.id.btnBack)
	private Button fCourseBack;

	// 课程列表
	@BindView(id = R.id.coursesMoreListView)
	private PullToRefreshListView fPullRefreshCourseMoreListView;
	/**
	 * The inner list of the pull-to-refresh view, assigned in initPullRefreshView; it stays null
	 * until then.
	 */
	ListView fCourseMoreListView;

	// 课程列表数据
	private ArrayList<Course> fCoursesMoreListData = new ArrayList<Course>();

	// 我的课程、课程历史、我的收藏列表适配器
	private CoursesListAdapter fCustomBaseAdapter;

	// 本地缓存
	private SharedPreferences settings;

	/**
	 * Session value, sent both as the ck header and in the URL query.
	 */
	private String ck;
	private KJHttp kjh;
	private String protocol_host;
	/**
	 * Server function of the list now shown; reloads reuse it, and a reply whose function no
	 * longer matches it is ignored.
	 */
	private String funcName = "getUnfinished";

	// 页面功能类型，由Intent的action参数传入
	public static final int ACTION_DEFAULT = 0;
	public static final int ACTION_HISTORY = 1;
	public static final int ACTION_FAVORITE = 2;

	@BindView(id = R.id.txtMyCourseTitle)
	private TextView txtMyCourseTitle;
	// 分段导航View
	@BindView(id = R.id.myCourseSegmentView)
	private MyCourseSegmentView fMyCourseSegmentView;

	/**
	 * Set once in initWidget; onResume also reads it.
	 */
	private int action = ACTION_DEFAULT;
	/**
	 * Reset to 0 before each request and set only when data arrives as an object holding courses,
	 * so the array form leaves it at 0.
	 */
	private int allCount = 0;

	// 加载布局
	@Override
	public void setRootView() {
		setContentView(R.layout.my_course_layout);
	}

	@Override
	public void initData() {
		super.initData();

		HttpConfig config = new HttpConfig();
		config.TIMEOUT = 60 * 1000;

		// 缓存：一周
		config.cacheTime = 7 * 24 * 60;

		kjh = new KJHttp(config);

		settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		ck = settings.getString("ck", null);
		protocol_host = settings.getString("protocol_host", null);
	}

	@Override
	public void initWidget() {
		super.initWidget();

		// Any value other than 1 or 2, including a missing extra, takes the default branch.
		action = getIntent().getIntExtra("action", ACTION_DEFAULT);
		switch (action) {
		case ACTION_HISTORY:
			funcName = "getMyHistory";
			txtMyCourseTitle.setText(getResources().getString(
					R.string.msHistory));
			txtMyCourseTitle.setVisibility(View.VISIBLE);
			fMyCourseSegmentView.setVisibility(View.GONE);
			break;

		case ACTION_FAVORITE:
			funcName = "getMyFavCourses";
			txtMyCourseTitle
					.setText(getResources().getString(R.string.msFavorite));
			txtMyCourseTitle.setVisibility(View.VISIBLE);
			fMyCourseSegmentView.setVisibility(View.GONE);
			break;

		default:// 为首页跳入 我的课程时
			funcName = "getUnfinished";
			txtMyCourseTitle.setVisibility(View.GONE);
			fMyCourseSegmentView.setVisibility(View.VISIBLE);
			fMyCourseSegmentView
					.setOnSegmentViewClickListener(new SegmentClickListener());
			break;
		}

		// Has to follow the switch, because it loads with the funcName chosen there.
		initPullRefreshView();

		// fCourseMoreListView is only assigned inside initPullRefreshView, so this line must come
		// after it.
		fCourseMoreListView.setOnItemClickListener(new ItemClickListener());
	}

	/*********************** 初始化PullRefreshView ***************************/

	private void initPullRefreshView() {
		fPullRefreshCourseMoreListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					// 下拉刷新
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						initCourses(funcName);
					}

				});

		// 课程列表设置，与refreshview相关联
		fCourseMoreListView = fPullRefreshCourseMoreListView
				.getRefreshableView();

		// 初始化课程数据
		initCourses(funcName);
	}

	/**
	 * 先显示缓存数据，再向服务器请求课程列表
	 * 
	 */

	private void initCourses(String _funcName) {
		HttpParams params = new HttpParams();
		params.putHeaders("ck", ck);
		String svcString = getResources().getString(R.string.mycourse_service);
		params.putHeaders("svc", svcString);
		params.putHeaders("fn", _funcName);

		// The URL repeats the headers' ck, svc and fn and adds coursemore=true; it is also the
		// cache key, so fn=getUnfinished and fn=getFinished keep separate cached replies.
		String startUrl = protocol_host
				+ getResources().getString(R.string.service_url) + "?ck=" + ck
				+ "&svc=" + svcString + "&coursemore=true" + "&fn="
				+ _funcName;
		// Draws the cached list at once so the page is not blank while the request runs; a
		// successful reply redraws over it.
		showCacheFolderCoursesData(startUrl);
		allCount = 0;
		// Kept because inside the callback this is the callback, not the activity.
		final MyCourseActivity activity = this;
		kjh.jsonPost(startUrl, params, true, new HttpCallBack() {

			@Override
			public void onSuccess(String resultStr) {// 此处是成功后的回调 resultStr就是服务器返回结果的解析
				super.onSuccess(resultStr);
				// A reply for a segment no longer selected is dropped.
				if (!_funcName.equals(funcName)) {
					return;
				}
				if (Util.isEmpty(resultStr)) {
					Toast.makeText(getApplicationContext(),
							R.string.server_callback_none, Toast.LENGTH_SHORT)
							.show();
				} else {
					try {
						JSONObject obj = EscapeUnescapeHelper
								.parseJSONObject(resultStr);
						// A reply with no status counts as 0, so it goes to the error branch;
						// getString throws if msg is also missing, and the catch below shows the
						// generic toast.
						int status = obj.optInt("status", 0);
						if (status == 0) {
							String msg = obj.getString("msg");
							Toast.makeText(getApplicationContext(), msg,
									Toast.LENGTH_SHORT).show();
						} else {
							KJLoger.log("initFolderCourses:", resultStr);
							// Parsing starts from a new empty list rather than the one the current
							// adapter shows.
							fCoursesMoreListData = new ArrayList<Course>();
							JSONArray courseArray;
							if (obj.optJSONObject("data") != null
									&& obj.optJSONObject("data").has("courses")) {
								courseArray = obj.getJSONObject("data")
										.getJSONArray("courses");
								fCoursesMoreListData = ParseFolderJSONHelper
										.parseCoursesJsonToList(courseArray,
												fCoursesMoreListData);
								allCount = obj.getJSONObject("data").optInt(
										"allcount", 0);
							} else {
								// If data is neither an object with courses nor an array, this
								// throws and the catch shows the generic toast, leaving the old
								// list on screen.
								courseArray = obj.getJSONArray("data");
								fCoursesMoreListData = ParseFolderJSONHelper
										.parseCoursesJsonToList(courseArray,
												fCoursesMoreListData);
							}
							// Only the unfinished list refreshes the notifications.
							if ("getUnfinished".equals(_funcName)) {
								// 用待修课程刷新课程通知
								NotificationManager.refreshCourseNotification(
										activity, courseArray);
							}
							reFlushFolderList();

						}
					} catch (Exception e) {
						KJLoger.log("folder_service  Exception:",
								e.toString());
						Toast.makeText(getApplicationContext(),
								R.string.server_callback_none,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				// -1 gets the localized network message; other codes show as code and message, for
				// example 404 gives "404:" followed by the text.
				if (errorNo == -1) {
					Toast.makeText(getApplicationContext(),
							R.string.network_error, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							getApplicationContext(),
							errorNo + ":" + strMsg
							, Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success and failure alike, so the pull-to-refresh spinner always
				// stops.
				fPullRefreshCourseMoreListView.onRefreshComplete();
			}

		});
		// The cached reply stays for the next draw, but this request still goes to the network.
		HttpConfig.mCache.invalidate(startUrl, true);
	}

	private void showCacheFolderCoursesData(String url) {
		String cacheResultStr = kjh.getStringCache(url);// 获取KJHttp缓存的数据
		try {
			// Nothing is drawn when parsing yields null. data is read in both shapes the reply
			// has: an object holding a courses array, or the array itself.
			JSONObject obj = EscapeUnescapeHelper.parseJSONObject(cacheResultStr);
			// Unlike the reply handler, a data object is assumed to hold courses; a data object
			// without courses throws, is caught, and leaves the list as it was. allCount is not
			// changed here.
			if (obj != null) {
				fCoursesMoreListData = new ArrayList<Course>();
				fCoursesMoreListData = ParseFolderJSONHelper
						.parseCoursesJsonToList(obj.optJSONObject("data") != null
								? obj.getJSONObject("data").getJSONArray("courses") : obj.getJSONArray("data"),
								fCoursesMoreListData);
				reFlushFolderList();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 刷新课程列表
	public void reFlushFolderList() {
		// A new adapter is built on every redraw; the item click and the progress update read this
		// field, so they always work with the newest one.
		fCustomBaseAdapter = new CoursesListAdapter(getBaseContext(),
				fCoursesMoreListData);
		fCustomBaseAdapter.setAllCount(allCount);
		fCourseMoreListView.setAdapter(fCustomBaseAdapter);

		fCustomBaseAdapter.notifyDataSetChanged();
	}

	// 当用户点击课程列表项item时，跳转到“课程详细信息界面Activity”，通过Intent传递参数实现
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent it = new Intent(getApplicationContext(),
					CourseActivity.class);
			// 列表首项为下拉刷新头部，故位置减一
			Course course = (Course) fCustomBaseAdapter.getItem(position - 1);
			if (course != null) {
				it.putExtra("backText",
						getResources().getString(R.string.toolBarBactText));
				it.putExtra("course_id", course.getCourse_id());
				it.putExtra("title", course.getTitle());
				it.putExtra("duration", course.getDuration());
				it.putExtra("thumbsup", course.getThumbsup());
				it.putExtra("img_src", course.getImage_src());
				it.putExtra("has_thumbsup", course.getHas_thumbsup());
				it.putExtra("percent", course.getPercent());
				// An empty or null value is sent as "0".
				String isforced = course.getIsforced();
				if (Util.isEmpty(isforced))
					isforced = "0";
				it.putExtra("isforced", isforced);
				showActivity(MyCourseActivity.this, it);

			}

		}

	}

	/**
	 * 响应控件点击事件
	 */
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the first segment of the home page redraws on resume, and only once an adapter
		// exists; no request is made, the current data is just redrawn.
		if (action == ACTION_DEFAULT
				&& fMyCourseSegmentView.getSelectedIndex() == 0
				&& fCustomBaseAdapter != null)
			fCustomBaseAdapter.notifyDataSetChanged();
	}

	/**
	 * 分段点击
	 * 
	 */
	private class SegmentClickListener implements MyCourseSegmentView.onSegmentViewClickListener {

		@Override
		public void onSegmentViewClick(View v, int position) {
			// This local hides the field, so the field is written explicitly below before the
			// request, which lets the reply check see the new value.
			String funcName;
			// Position 0 and 1 map to their lists; every other position asks for forced courses.
			if (position == 0) {
				funcName = "getUnfinished";
			} else if (position == 1) {
				funcName = "getFinished";
			} else {
				funcName = "getMyForcedCourses";
			}
			MyCourseActivity.this.funcName = funcName;
			initCourses(funcName);
		}

	}

	@Override
	protected void processCostomMsg(Intent intent) {
		if ("cn.com.calvonix.mlearn.MESSAGE_RECEIVED_ACTION".equals(intent
				.getAction())) {// 新增课程
			// A new-course broadcast reloads the current list, but only after a first list has
			// been shown.
			if (fCustomBaseAdapter != null)
				initCourses(funcName);
		} else if ("cn.com.calvonix.mlearn.COURSE_PREOGRESS_ACTION"
				.equals(intent.getAction())) {
			// 课程进度：根据course_id比对更新
			String progressInfo = intent.getStringExtra("progressinfo");
			try {
				// The extra is JSON with course_id and percent; the first course with an equal id
				// gets the new percent and the adapter redraws.
				JSONObject progressInfoJSON = new JSONObject(progressInfo);
				String courseId = progressInfoJSON.optString("course_id");

				Course course;
				for (int i = 0; i < fCoursesMoreListData.size(); i++) {
					course = fCoursesMoreListData.get(i);
					if (course.getCourse_id().equals(courseId)) {
						String percent = progressInfoJSON.optString("percent");
						course.setPercent(percent);
						fCustomBaseAdapter.notifyDataSetChanged();
						break;
					}
				}
			} catch (JSONException e) {
				KJLoger.debug(e.getMessage());
			}
		}
	}
}
