/*
 * Builds the app's home screen from one main-service response: a slide pager, "my courses" and
 * recommended course rows, server-defined course modules and a grid of shortcut buttons. On start,
 * initWidget reads the session key and host from preferences, then initMainData draws any cached
 * response first and asks the network for a fresh one. Each response passes through parseMainJSON
 * into the JSONArray fields, and refreshViews rebuilds every section from those fields. Shortcut
 * taps arrive in onClick by view ID and open native screens or web pages. Broadcasts handled in
 * processCostomMsg update the course row in place.
 */
package cn.com.calvonix.mlearn.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calvonix.mlearn.BuildConfig;
import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.adapter.GotoModuleAdapter;
import cn.com.calvonix.mlearn.adapter.GotoModuleInfo;
import cn.com.calvonix.mlearn.adapter.MainModuleAdapter;
import cn.com.calvonix.mlearn.adapter.MyCoursesAdapter;
import cn.com.calvonix.mlearn.adapter.RecommendsAdapter;
import cn.com.calvonix.mlearn.adapter.SliderAdapter;
import cn.com.calvonix.mlearn.receiver.NotificationManager;
import cn.com.calvonix.mlearn.utils.EscapeUnescapeHelper;
import cn.com.calvonix.mlearn.utils.Util;
import cn.com.calvonix.mlearn.view.HorizontalListView;
import cn.com.calvonix.mlearn.view.SliderViewPager;
import cn.com.calvonix.mlearn.view.dynamicgrid.DynamicGridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.http.Request;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * @ClassName: IndexActivity
 * @Description: 系统导航页 加入自下而上推拉效果
 */
public class IndexActivity extends CourseMessageReceiverActivity implements
		ViewPager.OnPageChangeListener {
	/**
	 * Tag for the Log calls in layoutGotoButtons.
	 */
	private static final String TAG = "IndexActivity";
	/**
	 * View IDs given to the shortcut buttons through GotoModuleInfo; onClick compares v.getId()
	 * against these constants to choose a target.
	 */
	private static final int GOTO_BTN_ALLCOURSE = 0x80000001;
	private static final int GOTO_BTN_NEWS = 0x80000002;
	private static final int GOTO_BTN_TOPSTUDENTS = 0x80000003;
	private static final int GOTO_BTN_TEACHERS = 0x80000004;
	private static final int GOTO_BTN_ATTENDANCE = 0x80000005;
	private static final int GOTO_BTN_PERFORMANCE = 0x80000006;
	private static final int GOTO_BTN_WENDA = 0x80000007;
	private static final int GOTO_BTN_REPORT = 0x80000008;
	private static final int GOTO_BTN_WORKS = 0x80000009;
	private static final int GOTO_BTN_KNOWLDGE = 0x8000000A;
	private static final int GOTO_BTN_LEARNING = 0x8000000B;
	/**
	 * Folder refid and title from the goto000000000000000B entry of goto_modules, set in
	 * layoutGotoButtons; stays null until the server sends that entry, and onClick ignores the tap
	 * until then.
	 */
	private String[] branchLearning;

	@BindView(id = R.id.top_title)
	private TextView iTopTitle;
	@BindView(click = true, id = R.id.btnsearch)
	private ImageButton iBtnsearch;

	@BindView(id = R.id.i_pull_refresh_scrollview)
	private PullToRefreshScrollView iPullRefreshScrollView;
	/**
	 * Inner ScrollView of the pull-to-refresh wrapper, set in initWidget.
	 */
	ScrollView iScrollView;
	@BindView(id = R.id.my_viewpager)
	private SliderViewPager iSliderViewpager;
	@BindView(id = R.id.iHMyCoursesListView)
	private HorizontalListView iHMyCoursesListView;
	@BindView(id = R.id.iHRecommendCoursesListView)
	private HorizontalListView iHRecommendCoursesListView;
	@BindView(click = true, id = R.id.iMyCoursesMore)
	private Button iMyCourseMore;
	@BindView(click = true, id = R.id.iMyCoursesTitle)
	private TextView iMyCoursesTitle;
	@BindView(click = true, id = R.id.iRecommendCoursesTitle)
	private TextView iRecommendCoursesTitle;
	@BindView(id = R.id.iMainBody)
	private LinearLayout llMain;
	@BindView(id = R.id.ctMyCourseTitle)
	private TableLayout ctMyCourseTitle;
	@BindView(id = R.id.ll_indicator)
	private LinearLayout ll_indicator;
	@BindView(id = R.id.gotoButtonList)
	protected DynamicGridView gotoButtonList;

	/**
	 * Number of indicator dots and the modulus onPageSelected uses. It is 0 until
	 * initSlideViewAdapter runs, and at least 1 afterwards, because an empty slide list falls back
	 * to one blank image.
	 */
	private int slideLen;
	private int index = 0;
	private SliderAdapter sliderAdapter = null;
	private MyCoursesAdapter mAdapter;
	private RecommendsAdapter rAdapter;
	private SharedPreferences settings;
	private KJHttp kjh;
	private String ck;
	private String protocol_host;
	/**
	 * Headers (ck and svc) sent with the main request. The cache lookup in showCacheData uses
	 * these same params, so they must be built before it runs.
	 */
	private HttpParams params;
	private String mainSvcUrl;
	/**
	 * These arrays hold the last parsed sections of the main response. parseMainJSON replaces an
	 * array only when its key is present, so a missing key keeps the earlier cached or fetched
	 * data.
	 */
	private JSONArray slidesDataArray = new JSONArray();
	private JSONArray myCoursesDataArray = new JSONArray();
	private JSONArray recommendsDataArray = new JSONArray();
	private JSONArray customModDataArray = new JSONArray();
	private JSONArray gotoModulesDataArray = new JSONArray();
	private int[] imgs;
	/**
	 * Maps a shortcut key from the server to its button definition. The instances are shared and
	 * reused, so a title set by layoutGotoButtons stays on the object across refreshes.
	 */
	private Map<String, GotoModuleInfo> gotoButtonDefMap = new HashMap<String, GotoModuleInfo>();

	/**
	 * Slider autoplay loop: each message 2 moves the pager one page forward and posts the next
	 * message 2000 ms later, so the loop repeats until onDestroy removes message 2.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Read on every message so the step always starts from the page shown now, including
			// one the user swiped to.
			index = iSliderViewpager.getCurrentItem();
			switch (msg.what) {
			case 2:
				iSliderViewpager.setCurrentItem(index + 1);// 播放下一页

				handler.sendEmptyMessageDelayed(2, 2000);// 继续下一次消息
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Double-back-to-exit window in milliseconds, and the time of the last back press that showed
	 * the hint.
	 */
	private long waitTime = 2000;
	private long touchTime = 0;

	/**
	 * Rebuilds the module area, with one inflated block per module object (title, item row, more
	 * button). An empty or null array returns early and leaves the current views in place. An
	 * element that is not a JSONObject stops the loop, keeping the modules added so far.
	 */
	private void insertModule(JSONArray modDataArray) {
		if (modDataArray == null || modDataArray.length() <= 0) {
			return;
		}
		// Clears the old blocks so that a refresh does not add a second copy of every module.
		llMain.removeAllViews();
		LayoutInflater mInflater = LayoutInflater.from(getBaseContext());

		for (int i = 0; i < modDataArray.length(); i++) {
			JSONObject jb;
			try {
				jb = (JSONObject) modDataArray.get(i);
			} catch (JSONException e1) {
				KJLoger.exception(e1);
				return;
			}
			int id = jb.optInt("id");
			// With a non-null root, inflate attaches the layout and returns that root, so the
			// lookups below search all of llMain. Renaming each child found keeps the next pass
			// from matching an earlier module's views.
			View currentView = mInflater
					.inflate(R.layout.cusotom_module, llMain);

			currentView.setId(id);

			TextView tvTitle = (TextView) currentView
					.findViewById(R.id.iCustomModuleTitle);
			String modName = jb.optString("title");
			tvTitle.setText(modName);
			// IDs come from the module id plus an offset: module id 5 gives title 1005, row 1006
			// and more button 1007.
			tvTitle.setId(id + 1000);
			tvTitle.setVisibility(View.VISIBLE);

			HorizontalListView lvModule = (HorizontalListView) currentView
					.findViewById(R.id.iHRCustomModuleTitle);
			JSONArray items = jb.optJSONArray("items");
			// The listener keeps this module's own items array, so a tap index maps into this
			// module's list and not into a shared field.
			lvModule.setOnItemClickListener(new CustomModuleItemClickListener(
					items));
			lvModule.setId(id + 1001);
			lvModule.setVisibility(View.VISIBLE);

			MainModuleAdapter mmAdapter = new MainModuleAdapter(
					getBaseContext(), items);
			lvModule.setAdapter(mmAdapter);
			mmAdapter.notifyDataSetChanged();

			Button btnMore = (Button) currentView.findViewById(R.id.iModuleMore);
			btnMore.setId(id + 1002);
			// The whole module object goes to the listener, which reads its refid and title when
			// tapped.
			btnMore.setOnClickListener(new OnModuleMoreClickListener(jb));
		}
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.index_layout);
	}

	@Override
	public void initData() {
		super.initData();
		// The timeout is a static field, so setting it affects every KJHttp request in the
		// process. The cache time is in minutes: 7 × 24 × 60 = 10080.
		HttpConfig config = new HttpConfig();
		HttpConfig.TIMEOUT = 60 * 1000;// 请求超时时间
		config.cacheTime = 7 * 24 * 60; // 单位分钟
		kjh = new KJHttp(config);

	}

	/**
	 * Fills the shortcut definitions first, then binds widgets and loads preferences. initMainData
	 * runs last because it needs ck, protocol_host and the bound slider.
	 */
	@Override
	public void initWidget() {
		// init goto button definitions
		gotoButtonDefMap
				.put("goto0000000000000001",
						new GotoModuleInfo(
								GOTO_BTN_ALLCOURSE,
								R.drawable.goto_allcourses,
								getResources()
										.getString(R.string.courseFolderTitle)));
		gotoButtonDefMap.put(
				"goto0000000000000002",
				new GotoModuleInfo(GOTO_BTN_NEWS, R.drawable.goto_news,
						getResources().getString(R.string.topNewsTitle)));
		gotoButtonDefMap.put(
				"goto0000000000000003",
				new GotoModuleInfo(
						GOTO_BTN_TOPSTUDENTS,
						R.drawable.goto_topstudents,
						getResources().getString(R.string.studentTop10Title)));
		gotoButtonDefMap.put(
				"goto0000000000000004",
				new GotoModuleInfo(
						GOTO_BTN_TEACHERS,
						R.drawable.goto_teachers,
						getResources().getString(R.string.teachersTitle)));
		// Entries with a null title get their label from the server's goto_modules title in
		// layoutGotoButtons.
		gotoButtonDefMap.put("goto0000000000000005", new GotoModuleInfo(
				GOTO_BTN_ATTENDANCE, R.drawable.goto_attendance, null));
		gotoButtonDefMap.put("goto0000000000000006", new GotoModuleInfo(
				GOTO_BTN_PERFORMANCE, R.drawable.goto_performance, null));
		gotoButtonDefMap.put("goto0000000000000007", new GotoModuleInfo(
				GOTO_BTN_WENDA, R.drawable.goto_wenda, null));
		gotoButtonDefMap.put("goto0000000000000008", new GotoModuleInfo(
				GOTO_BTN_REPORT, R.drawable.goto_report, null));
		gotoButtonDefMap.put("goto0000000000000009", new GotoModuleInfo(
				GOTO_BTN_WORKS, R.drawable.goto_works, null));
		gotoButtonDefMap.put("goto000000000000000A", new GotoModuleInfo(
				GOTO_BTN_KNOWLDGE, R.drawable.goto_knowledge, null));
		gotoButtonDefMap.put("goto000000000000000B", new GotoModuleInfo(
				GOTO_BTN_LEARNING, R.drawable.goto_party, null));
		super.initWidget();
		gotoButtonList.setClickable(true);
		// ck and protocol_host are read once here. Every service URL and web page URL in this
		// class is built from them.
		settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		ck = settings.getString("ck", null);
		protocol_host = settings.getString("protocol_host", null);

		// 旧服务器地址迁移到新地址
		if (settings.getString("host", null).equalsIgnoreCase(
				"lms.legacy-client.example")) {
			// Rewrites both stored keys and the in-memory protocol_host, so URLs built later in
			// this same run already use the new host.
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("host", "https://lms.current-client.example");
			protocol_host = "https://lms.current-client.example";
			editor.putString("protocol_host", protocol_host);
			editor.commit();
		}
		iPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// A pull gesture sends the main request again. Its onFinish ends the
						// refresh spinner.
						requestData();
					}
				});
		iScrollView = iPullRefreshScrollView.getRefreshableView();
		iHMyCoursesListView.setOnItemClickListener(new MyCoursesItemClickListener());
		iHRecommendCoursesListView
				.setOnItemClickListener(new RecommendsItemClickListener());
		initAboutTextView();
		initMainData();
	}

	/**
	 * Shows the about link only when BuildConfig.APP_IDENTITY is 2. The link opens about.html on
	 * the current host in WebViewActivity, with the link's own text as the page title.
	 */
	private void initAboutTextView() {
		final TextView aboutTextView = (TextView) this.findViewById(R.id.about);
		switch (BuildConfig.APP_IDENTITY) {
		case 2:
			aboutTextView.setVisibility(View.VISIBLE);
			aboutTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(IndexActivity.this,
							WebViewActivity.class);
					intent.putExtra("desc", aboutTextView.getText().toString());
					intent.putExtra("action_url1",
							protocol_host + "/mlearn/mobi/about.html");
					startActivity(intent);
				}
			});
			break;
		default:
			aboutTextView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Handles shortcut taps by view ID. Four IDs open native activities. The learning ID opens the
	 * folder stored in branchLearning. The rest open a web page on protocol_host with ck in the
	 * query string, titled with the tapped view's label.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == GOTO_BTN_NEWS) {
			showActivity(this, AllNewsActivity.class);
		} else if (v.getId() == GOTO_BTN_ALLCOURSE) {
			showActivity(this, FolderDetailActivity.class);
		} else if (v.getId() == GOTO_BTN_TEACHERS) {
			showActivity(this, AllTeachersActivity.class);
		} else if (v.getId() == GOTO_BTN_TOPSTUDENTS) {
			showActivity(this, TopStudentsActivity.class);
		} else if (v.getId() == GOTO_BTN_LEARNING) {
			if (branchLearning != null) {

				String refid = branchLearning[0];
				String title = branchLearning[1];
				if (TextUtils.isEmpty(refid) || TextUtils.isEmpty(title)) {
					return;
				}
				Intent intent = new Intent(getApplicationContext(),
						FolderDetailActivity.class);
				intent.putExtra("folder_id", refid);
				intent.putExtra("name", title);
				showActivity(this, intent);
			}
		} else {
			// For a LinearLayout tile the label is taken from child 1, which must be a TextView.
			// Other view types leave the title empty.
			String title = "";
			if (v instanceof LinearLayout) {
				LinearLayout layout = (LinearLayout) v;
				title = ((TextView) layout.getChildAt(1)).getText().toString();
			} else if (v instanceof Button) {
				Button button = (Button) v;
				title = button.getText().toString();
			}
			if (v.getId() == GOTO_BTN_PERFORMANCE) {
				String url = protocol_host
						+ "/delearn/deval/mlearn/performance.jsp?ck=" + ck;

				openWeb(url, title);
			} else if (v.getId() == GOTO_BTN_ATTENDANCE) {
				String url = protocol_host + "/mlearn/mobi/attmanage.html?ck="
						+ ck;
				openWeb(url, title);
			} else if (v.getId() == GOTO_BTN_WENDA) {// 问答
				String url = protocol_host + "/mlearn/mobi/wenda.jsp?ck=" + ck;
				openWeb(url, title);
			} else if (v.getId() == GOTO_BTN_REPORT) {// 报告
				String url = protocol_host + "/mlearn/mobi/report.jsp?ck=" + ck;
				openWeb(url, title);
			} else if (v.getId() == GOTO_BTN_WORKS) { // 作业
				String url = protocol_host
						+ "/mlearn/mngwork.getWorkCatalogs.f?ck=" + ck;
				openWeb(url, title);
			} else if (v.getId() == GOTO_BTN_KNOWLDGE) {// 知识
				String url = protocol_host + "/mlearn/knowledge.list.f?ck="
						+ ck;
				openWeb(url, title);
			}
		}
	}

	/**
	 * Sizes the slider from the screen width, builds the main request, shows cached data and then
	 * fetches fresh data. Example: a 1080 px wide screen gives a height of (int)(1080 /
	 * 2.8846153846153846) = 374 px.
	 */
	private void initMainData() {
		int screenW = DensityUtils.getScreenW(this);
		int height = (int) (screenW / 2.8846153846153846);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenW, height);
		iSliderViewpager.setLayoutParams(layoutParams);

		params = new HttpParams();
		params.putHeaders("ck", ck);
		String MAIN_SVC = getResources().getString(R.string.main_service);

		params.putHeaders("svc", MAIN_SVC);

		// Requests the mycourses and recommends sections. The URL also serves as the cache key in
		// showCacheData.
		mainSvcUrl = protocol_host
				+ getResources().getString(R.string.service_url) + "?ck=" + ck
				+ "&svc=" + MAIN_SVC + "&required=mycourses,recommends";

		// Cached content is drawn first so the screen is filled before the network reply.
		// requestData's onFinish draws again afterwards.
		showCacheData();
		requestData();
	}

	/**
	 * Handles the views bound with click = true: search opens SearchActivity, and the my-courses
	 * "more" button opens MyCourseActivity.
	 */
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v.getId() == R.id.btnsearch) {
			showActivity(this, SearchActivity.class);
		} else if (v.getId() == R.id.iMyCoursesMore) {
			showActivity(this, MyCourseActivity.class);
		}
	}

	/**
	 * Offers an update when the response carries androidupdateInfo and its buildno is above the
	 * installed version code. Example: server 42, app 40 gives a prompt; 40 against 40 gives
	 * nothing. When forced is 1, the dialog holds only an update button. Otherwise an exit-style
	 * dialog is shown with the same listener. A missing data object throws JSONException to the
	 * caller.
	 */
	private void refreshUpdate() throws Resources.NotFoundException, JSONException {
		if (Util.mainJSON.getJSONObject("data")
				.has("androidupdateInfo")) {
			JSONObject androidUpdateInfo = Util.mainJSON
					.getJSONObject("data").getJSONObject("androidupdateInfo");
			int serverBuildno = androidUpdateInfo.optInt("buildno");
			int clientBuildno = SystemTool.getAppVersionCode(this);
			boolean forceUpdate = false;
			if (androidUpdateInfo.optInt("forced") == 1) {
				forceUpdate = true;
			}
			if (serverBuildno > clientBuildno) {
				String info = androidUpdateInfo.optString("info");
				if (!forceUpdate) {
					ViewInject.create().getExitDialog(this, info,
							new OnUpdateButtonClickListener());
				} else {
					Button btnUpdate = new Button(this);
					btnUpdate.setText(getResources().getString(
							R.string.btnUpdate));
					btnUpdate
							.setOnClickListener(new OnUpdateButtonClickListener());
					ViewInject.create().getDialogView(this, info, btnUpdate);
				}
			}
		}
	}

	/**
	 * Publishes the response as Util.mainJSON, a process-wide value that refreshUpdate reads back.
	 * Then copies each present section into its field. Tab titles are refreshed only when this
	 * activity runs inside a MainTabActivity.
	 */
	private void parseMainJSON(JSONObject mainJSON) throws JSONException {
		Util.mainJSON = mainJSON;
		if (getParent() instanceof MainTabActivity) {
			if (mainJSON.getJSONObject("data").has("functions")) {

				MainTabActivity mainTabActivity = (MainTabActivity) getParent();
				mainTabActivity.refreshTabTitles(mainJSON.getJSONObject("data")
						.getJSONObject("functions"));
				// Looks up the name for function code "01", passing the current title as the
				// second argument.
				String indexTitle = Util.getFunctionNameByCode("01",
						iTopTitle.getText().toString());
				iTopTitle.setText(indexTitle);// 设置首页单元显示标题
			}
		}
		if (mainJSON.getJSONObject("data").has("slides")) {
			slidesDataArray = mainJSON.getJSONObject("data").getJSONArray(
					"slides");
		}
		if (mainJSON.getJSONObject("data").has("mycourses")) {
			myCoursesDataArray = mainJSON.getJSONObject("data").getJSONArray(
					"mycourses");
			// The course-notification refresh gets the new array only when mycourses is present in
			// the response.
			NotificationManager.refreshCourseNotification(this, myCoursesDataArray);
		}

		if (mainJSON.getJSONObject("data").has("recommends")) {
			recommendsDataArray = mainJSON.getJSONObject("data").getJSONArray(
					"recommends");
		}

		if (mainJSON.getJSONObject("data").has("modules")) {
			customModDataArray = mainJSON.getJSONObject("data").getJSONArray(
					"modules");
		}

		if (mainJSON.getJSONObject("data").has("goto_modules")) {
			gotoModulesDataArray = mainJSON.getJSONObject("data").getJSONArray(
					"goto_modules");
		}

		// Saves hostid to the settings file so it is kept after the app restarts.
		if (mainJSON.getJSONObject("data").has("hostid")) { // 将hostid存储到SharedPreferences
			String hostId = mainJSON.getJSONObject("data").getString("hostid");
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("hostid", hostId);
			editor.commit();
		}
	}

	/**
	 * Rebuilds every section from the current fields. An empty course or recommend array hides
	 * that row and its heading, and an empty module array clears the module area. This runs after
	 * a cache read and after every request, including failed ones, so a failure redraws the last
	 * known data.
	 */
	private void refreshViews() {
		// 刷新滚动图片
		initSlideViewAdapter(slidesDataArray);
		sliderAdapter.notifyDataSetChanged();

		if (myCoursesDataArray != null && myCoursesDataArray.length() > 0) {
			mAdapter = new MyCoursesAdapter(getBaseContext(),
					myCoursesDataArray);
			iHMyCoursesListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			iHMyCoursesListView.setVisibility(View.VISIBLE);
			ctMyCourseTitle.setVisibility(View.VISIBLE);
		} else {
			iHMyCoursesListView.setVisibility(View.GONE);
			ctMyCourseTitle.setVisibility(View.GONE);
		}

		if (recommendsDataArray != null && recommendsDataArray.length() > 0) {
			rAdapter = new RecommendsAdapter(getBaseContext(),
					recommendsDataArray);
			iHRecommendCoursesListView.setAdapter(rAdapter);
			rAdapter.notifyDataSetChanged();
			iHRecommendCoursesListView.setVisibility(View.VISIBLE);
			iRecommendCoursesTitle.setVisibility(View.VISIBLE);
		} else {
			iHRecommendCoursesListView.setVisibility(View.GONE);
			iRecommendCoursesTitle.setVisibility(View.GONE);
		}

		if (customModDataArray != null && customModDataArray.length() > 0) {
			insertModule(customModDataArray);
		} else {
			llMain.removeAllViews();
		}

		layoutGotoButtons();
	}

	/**
	 * Chooses the shortcut buttons. When Util.isCNPC is set, there are always three fixed buttons.
	 * Otherwise an empty goto_modules list gives four defaults. Any other list gives one button
	 * per entry whose key (btnid, or refid when btnid is absent) is in gotoButtonDefMap.
	 */
	private void layoutGotoButtons() {
		List<GotoModuleInfo> items = new ArrayList<GotoModuleInfo>();
		if (Util.isCNPC) {
			items.add(gotoButtonDefMap.get("goto0000000000000001"));
			items.add(gotoButtonDefMap.get("goto0000000000000002"));
			items.add(gotoButtonDefMap.get("goto0000000000000003"));
		} else {
			if (gotoModulesDataArray.length() == 0) {
				items.add(gotoButtonDefMap.get("goto0000000000000001"));
				items.add(gotoButtonDefMap.get("goto0000000000000002"));
				items.add(gotoButtonDefMap.get("goto0000000000000003"));
				items.add(gotoButtonDefMap.get("goto0000000000000004"));
			} else {
				for (int i = 0; i < gotoModulesDataArray.length(); i++) {
					try {
						JSONObject gotoModule = gotoModulesDataArray
								.getJSONObject(i);
						Log.d(TAG, "layoutGotoButtons: "
								+ gotoModule.toString());
						String refId;
						if (gotoModule.has("btnid")) {
							refId = gotoModule.getString("btnid");
						} else {
							refId = gotoModule.getString("refid");
						}
						// Only this key keeps its folder refid and title for the learning branch
						// of onClick.
						if (refId.equals("goto000000000000000B")) {
							branchLearning = new String[2];
							branchLearning[0] = gotoModule.getString("refid");
							branchLearning[1] = gotoModule.optString("title");
						}
						GotoModuleInfo item = gotoButtonDefMap.get(refId);
						// Unknown keys are logged and skipped, and a malformed entry skips only
						// itself. The rest of the list still lays out.
						if (item != null) {
							item.setTitle(gotoModule.optString("title"));
							items.add(item);
						} else {
							Log.e(TAG,
									"Definition of goto module with refid of "
											+ refId + " is not existed.", null);
						}
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage(), e);
					}
				}
			}
		}
		// The activity is passed in as well. The shortcut IDs the grid carries are the ones
		// onClick matches on.
		GotoModuleAdapter adapter = new GotoModuleAdapter(this, items, 3, this);
		gotoButtonList.setAdapter(adapter);
	}

	/**
	 * Opens a URL in WebViewActivity, with the title shown as its description.
	 */
	private void openWeb(String url, String title) {
		Intent it = new Intent(this, WebViewActivity.class);
		it.putExtra("desc", title);
		it.putExtra("action_url1", url);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);
	}

	/**
	 * Posts the main request. A missing status counts as 0, and the server's msg is shown. A
	 * non-zero status is parsed and checked for an update. Empty bodies and parse errors show the
	 * generic no-data toast. An errorNo of -1 gets the network-error toast, and other failures
	 * show the code and message.
	 */
	private void requestData() {

		// 不记录查询参数中的ck
		KJLoger.log("postUrl", mainSvcUrl.split("\\?")[0]);
		Request request = kjh.jsonPost(mainSvcUrl, params, true,
				new HttpCallBack() {

					// onSuccess only updates the fields. The views are redrawn in onFinish.
					@Override
					public void onSuccess(String resultStr) {
						super.onSuccess(resultStr);
						if (Util.isEmpty(resultStr)) {
							Toast.makeText(getApplicationContext(),
									R.string.server_callback_none,
									Toast.LENGTH_SHORT).show();

						} else {
							try {
								JSONObject obj = EscapeUnescapeHelper
										.parseJSONObject(resultStr);
								int status = obj.optInt("status", 0);
								if (status == 0) {
									String msg = obj.getString("msg");
									Toast.makeText(getApplicationContext(),
											msg, Toast.LENGTH_SHORT).show();
								} else {
									parseMainJSON(obj);
									refreshUpdate();
								}
							} catch (Exception e) {
								KJLoger.log("Exception", e.toString());
								Toast.makeText(getApplicationContext(),
										R.string.server_callback_none,
										Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);

						KJLoger.log("errorNo", errorNo + "--" + strMsg);

						if (errorNo == -1) {

							Toast.makeText(getApplicationContext(),
									R.string.network_error, Toast.LENGTH_SHORT)
									.show();
						} else {

							Toast.makeText(getApplicationContext(),
									errorNo + ":" + strMsg, Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after success or failure, then ends the pull gesture so the spinner
						// does not keep spinning.
						refreshViews();
						iPullRefreshScrollView.onRefreshComplete();
					}

				});
		// 删除cache数据
		String cacheKey = request.getCacheKey();
		// invalidate cache
		HttpConfig.mCache.invalidate(cacheKey, true);
	}

	/**
	 * Draws the last cached main response, looked up with mainSvcUrl and params, so these must
	 * already be set. An empty cache changes nothing. A JSON error is printed and the screen stays
	 * as it is.
	 */
	private void showCacheData() {
		try {
			String stringCache = kjh.getStringCache(mainSvcUrl, params);
			KJLoger.log("showCacheSliderData:", stringCache);
			if (!Util.isEmpty(stringCache)) {
				JSONObject obj = EscapeUnescapeHelper
						.parseJSONObject(stringCache);
				parseMainJSON(obj);
				refreshViews();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Pager positions can go past the slide count, so the modulus maps them back to a dot.
	 * Example: 3 slides at position 7 highlight dot 7 % 3 = 1. Before any slides exist slideLen is
	 * 0, the loop does not run, and no modulo by zero happens.
	 */
	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < slideLen; i++) {
			if (i == position % slideLen) {
				((ImageView) ll_indicator.getChildAt(i))
						.setImageResource(R.drawable.indicator_select);
			} else {
				((ImageView) ll_indicator.getChildAt(i))
						.setImageResource(R.drawable.indicator_nomal);
			}
		}

	}

	/**
	 * Rebuilds the slider adapter and the indicator dots on every refresh. With no slides, one
	 * blank image is used and slideLen becomes 1.
	 */
	private void initSlideViewAdapter(JSONArray slidesDataArray) {

		imgs = new int[]{R.drawable.blank_slide};

		boolean needSendMsg = false;

		if (slidesDataArray != null) {
			slideLen = slidesDataArray.length();
		} else {
			slideLen = 0;
		}

		// Checked before the adapter is replaced: autoplay starts only when no message 2 is
		// pending, so repeated refreshes do not stack extra loops.
		if (!handler.hasMessages(2)) {
			needSendMsg = true;
		}

		if (slideLen == 0) {
			slideLen = imgs.length;
			sliderAdapter = new SliderAdapter(getApplicationContext(), imgs);

		} else {
			sliderAdapter = new SliderAdapter(getApplicationContext(),
					slidesDataArray);
		}
		 
		iSliderViewpager.setInfinateAdapter(handler, sliderAdapter);

		// A single slide never starts autoplay.
		if (slideLen > 1 && needSendMsg) {
			handler.sendEmptyMessageDelayed(2, 2000);
		}

		iSliderViewpager.setOnPageChangeListener(this);

		// One dot per slide. The first is marked selected because the pager has not yet reported a
		// page.
		ll_indicator.removeAllViews();
		for (int i = 0; i < slideLen; i++) {
			ImageView imgView = (ImageView) getLayoutInflater().inflate(
					R.layout.indcator, null, false);
			imgView.setPadding(5, 0, 5, 0);

			ll_indicator.addView(imgView);
		}
		if (ll_indicator.getChildCount() > 0) {
			((ImageView) ll_indicator.getChildAt(0))
					.setImageResource(R.drawable.indicator_select);
		}

	}

	/**
	 * Opens the module's folder, using its refid and title.
	 */
	private class OnModuleMoreClickListener implements View.OnClickListener {
		private JSONObject json;

		public OnModuleMoreClickListener(JSONObject json) {
			this.json = json;
		}

		@Override
		public void onClick(View v) {
			if (json != null) {
				Intent intent = new Intent(getApplicationContext(),
						FolderDetailActivity.class);
				intent.putExtra("folder_id", json.optString("refid"));
				intent.putExtra("name", json.optString("title"));
				showActivity(IndexActivity.this, intent);
			}
		}
	}

	/**
	 * One listener serves both the dialog button and the plain button used in the forced dialog.
	 * Both open the update URL through ACTION_VIEW.
	 */
	private class OnUpdateButtonClickListener implements View.OnClickListener,
			android.content.DialogInterface.OnClickListener {

		private void goUpdate() {
			String url = Util.getUpdateUrl();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			goUpdate();
		}

		@Override
		public void onClick(View v) {
			goUpdate();
		}

	}

	/**
	 * Opens CourseActivity for one item of a module. If a required key such as duration or forced
	 * is missing, getString throws, the error is logged and nothing opens.
	 */
	private class CustomModuleItemClickListener implements AdapterView.OnItemClickListener {

		private JSONArray mJSON;

		public CustomModuleItemClickListener(JSONArray obj) {
			mJSON = obj;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				// position indexes the array this listener was built with, which is the same array
				// given to the row's adapter.
				JSONObject mOb = (JSONObject) mJSON.get(position);
				Intent it = new Intent(getApplicationContext(),
						CourseActivity.class);
				it.putExtra("backText",
						getResources().getString(R.string.toolBarBactText));
				String courseId = mOb.getString("id");
				it.putExtra("course_id", courseId);
				it.putExtra("title", mOb.getString("title"));
				it.putExtra("duration", mOb.getString("duration"));
				it.putExtra("thumbsup", mOb.getString("thumbsup"));
				it.putExtra("img_src", mOb.getString("image_src"));
				it.putExtra("isforced", mOb.getString("forced"));
				it.putExtra("has_thumbsup", 0);

				showActivity(IndexActivity.this, it);

			} catch (JSONException e) {
				KJLoger.log("JSONException", e.toString());
			}
		}
	}

	/**
	 * Reads myCoursesDataArray when tapped, not at creation. After loadMyCourses replaces the
	 * array and the adapter, positions still match.
	 */
	private class MyCoursesItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				JSONObject mOb = myCoursesDataArray
						.getJSONObject(position);
				Intent it = new Intent(getApplicationContext(),
						CourseActivity.class);
				it.putExtra("backText",
						getResources().getString(R.string.toolBarBactText));
				String courseId = mOb.getString("id");
				it.putExtra("course_id", courseId);
				it.putExtra("title", mOb.getString("title"));
				it.putExtra("duration", mOb.getString("duration"));
				it.putExtra("thumbsup", mOb.getString("thumbsup"));
				it.putExtra("img_src", mOb.getString("image_src"));
				it.putExtra("isforced", mOb.getString("forced"));
				it.putExtra("has_thumbsup", 0);

				showActivity(IndexActivity.this, it);

			} catch (JSONException e) {
				KJLoger.log("JSONException", e.toString());
			}
		}
	}

	/**
	 * Same extras as the course listeners, taken from the recommended course at the tapped
	 * position.
	 */
	private class RecommendsItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				JSONObject mOb = recommendsDataArray
						.getJSONObject(position);
				Intent it = new Intent(getApplicationContext(),
						CourseActivity.class);
				it.putExtra("backText",
						getResources().getString(R.string.toolBarBactText));
				String courseId = mOb.getString("id");
				it.putExtra("course_id", courseId);
				it.putExtra("title", mOb.getString("title"));
				it.putExtra("duration", mOb.getString("duration"));
				it.putExtra("thumbsup", mOb.getString("thumbsup"));
				it.putExtra("img_src", mOb.getString("image_src"));
				it.putExtra("isforced", mOb.getString("forced"));
				it.putExtra("has_thumbsup", 0);
				showActivity(IndexActivity.this, it);

			} catch (JSONException e) {
				KJLoger.log("JSONException", e.toString());
			}
		}

	}

	// 监听后退按钮退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// The first back press shows a hint and starts the 2000 ms window. A second press inside
		// it goes home. Example: presses at t=5000 and t=6500 go home; 5000 then 7500 shows the
		// hint again. touchTime starts at 0, so the first press always shows the hint. Returning
		// true stops the default back handling from finishing the activity.
		boolean result;
		if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			if (KeyEvent.KEYCODE_BACK == keyCode) {

				long currentTime = System.currentTimeMillis();
				if ((currentTime - touchTime) >= waitTime) {// 判断按钮点击间隔是否大于2000毫秒
					Toast.makeText(getApplicationContext(), R.string.exit_msg,
							Toast.LENGTH_SHORT).show();
					touchTime = currentTime;
				} else {
					SystemTool.goHome(this);
				}
				result = true;
			} else {
				result = super.onKeyDown(keyCode, keyEvent);
			}
		} else {
			result = super.onKeyDown(keyCode, keyEvent);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the course row on return, so changes made to its data while the activity was
		// away appear.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		// Ends the slider's autoplay, which reposts itself.
		handler.removeMessages(2);
		super.onDestroy();
	}

	/**
	 * A message broadcast reloads unfinished courses, but only once the row has an adapter. A
	 * progress broadcast writes the new percent into the matching course object and redraws the
	 * row. Course ids with no match, and malformed progress JSON, change nothing.
	 */
	@Override
	protected void processCostomMsg(Intent intent) {
		if ("cn.com.calvonix.mlearn.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
			if (mAdapter != null) {
				loadMyCourses();
			}
		} else if ("cn.com.calvonix.mlearn.COURSE_PREOGRESS_ACTION".equals(intent.getAction())) {
            String progressInfo = intent.getStringExtra("progressinfo");
            try {
            	JSONObject progressInfoJSON = new JSONObject(progressInfo);
            	String courseId = progressInfoJSON.optString("course_id");
            	if (myCoursesDataArray != null) {
                	for (int i = 0, len = myCoursesDataArray.length(); i < len; i++) {
                		JSONObject course = myCoursesDataArray.getJSONObject(i);
                		if (course.optString("id").equals(courseId)) {
                			String percent = progressInfoJSON.optString("percent");
                			course.put("percent", percent);
                			// Stops at the first match, so if ids repeat only the first course is
                			// updated.
                			mAdapter.notifyDataSetChanged();
                			break;
                		}
                	}
            	}
            } catch (JSONException e) {
            	KJLoger.debug(e.getMessage());
            }
		}
	}

	/**
	 * Fetches unfinished courses with fn=getUnfinished and replaces the course row. data may be an
	 * object holding courses or the array itself, and both forms are accepted. The row's
	 * visibility is not changed here.
	 */
	private void loadMyCourses() {
		HttpParams params = new HttpParams();
		params.putHeaders("ck", ck);
		String svcString = getResources().getString(R.string.mycourse_service);
		params.putHeaders("svc", svcString);
		params.putHeaders("fn", "getUnfinished");

		String postUrl = protocol_host
				+ getResources().getString(R.string.service_url) + "?ck=" + ck
				+ "&svc=" + svcString + "&coursemore=true&fn=getUnfinished";

		kjh.jsonPost(postUrl, params, true,
				new HttpCallBack() {

					@Override
					public void onSuccess(String resultStr) {
						super.onSuccess(resultStr);
						if (Util.isEmpty(resultStr)) {
							Toast.makeText(getApplicationContext(),
									R.string.server_callback_none,
									Toast.LENGTH_SHORT).show();

						} else {
							try {
								JSONObject obj = EscapeUnescapeHelper
										.parseJSONObject(resultStr);
								int status = obj.optInt("status", 0);
								if (status == 0) {
									String msg = obj.getString("msg");
									Toast.makeText(getApplicationContext(),
											msg, Toast.LENGTH_SHORT).show();
								} else {
									KJLoger.log("initFolderCourses:", resultStr);
									// Without a courses key, getJSONArray("data") must succeed.
									// Otherwise the catch shows the no-data toast and the old list
									// stays.
									if (obj.optJSONObject("data") != null
											&& obj.optJSONObject("data").has(
													"courses")) {
										myCoursesDataArray = obj
												.getJSONObject("data")
												.getJSONArray("courses");
									} else {
										myCoursesDataArray = obj
												.getJSONArray("data");
									}
									mAdapter = new MyCoursesAdapter(
											getBaseContext(),
											myCoursesDataArray);
									iHMyCoursesListView.setAdapter(mAdapter);
									mAdapter.notifyDataSetChanged();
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
						if (errorNo == -1) {

							Toast.makeText(getApplicationContext(),
									R.string.network_error, Toast.LENGTH_SHORT)
									.show();
						} else {

							Toast.makeText(getApplicationContext(),
									errorNo + ":" + strMsg, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
		// Kept for the My courses screen's first draw; this request still goes to the network.
		HttpConfig.mCache.invalidate(postUrl, true);
	}

}
