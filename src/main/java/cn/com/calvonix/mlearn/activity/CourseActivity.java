/*
 * Shows one course's detail screen: header info, thumbs-up, favourite, share, download and play
 * actions, plus a swipeable set of tab fragments. onCreate reads the "ck" and "protocol_host"
 * preferences and the launching intent's extras, then draws the header from those extras. Each
 * onResume calls initCourseData, which first redraws from the course JSON cached in KJDB and then
 * posts to the course service. A successful reply replaces the cached row and redraws the header,
 * and onFinish builds or refreshes the fragments. The fields dataString, hasPriv, has_thumbsup and
 * isInFav are shared by the click handlers, the HTTP callbacks and the view-update methods; kjh
 * and kjdb must be created in onCreate before onResume uses them.
 */
package cn.com.calvonix.mlearn.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.adapter.CourseTabPageAdapter;
import cn.com.calvonix.mlearn.bean.Course;
import cn.com.calvonix.mlearn.fragment.CourseFragment;
import cn.com.calvonix.mlearn.fragment.Fragment_CourseForum;
import cn.com.calvonix.mlearn.fragment.Fragment_CourseTest;
import cn.com.calvonix.mlearn.fragment.Fragment_description;
import cn.com.calvonix.mlearn.fragment.Fragment_episodes;
import cn.com.calvonix.mlearn.receiver.NotificationManager;
import cn.com.calvonix.mlearn.utils.EscapeUnescapeHelper;
import cn.com.calvonix.mlearn.utils.ImageLoaderUtils;
import cn.com.calvonix.mlearn.utils.OperatingLogger;
import cn.com.calvonix.mlearn.utils.TimeFormatHelper;
import cn.com.calvonix.mlearn.utils.URLtoUTF8Helper;
import cn.com.calvonix.mlearn.utils.Util;
import cn.com.calvonix.mlearn.utils.WxShareHelper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJDB;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.RoundImageView;

/**
 * Acts as listener for both the ViewPager and the tab RadioGroup so that swiping and tapping a tab
 * keep each other in step. Page indexes follow the fragment list order: 0 episodes, 1 description,
 * 2 forum, 3 test.
 */
public class CourseActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
	private Button cBtnCourseBack;
	private ImageView cCourseImgView;
	private RoundImageView cBtnCoursePlay;
	private TextView cCourseTitleTextView;
	private TextView cCourseDurationTextView;
	private Button cBtnCourseShare;
	private Button cBtnCourseThumbsup;
	private Button cBtnCourseDownload;
	private ImageView cForced;

	private Intent cIntent;
	private String course_id;

	/**
	 * Starts true so the extras-only first render shows every action; loadViewData overwrites it
	 * from "has_priv". While false, every click except back is ignored, nothing plays and no
	 * fragments are built.
	 */
	private Boolean hasPriv = true;

	private String title;
	private String duration;
	private String thumbsup;
	private boolean has_thumbsup;
	private String description;

	private ProgressDialog loading_dialog;
	private ProgressDialog dialog;

	private KJDB kjdb;
	/**
	 * A single entity instance is reused: each successful load sets its id and JSON and saves it
	 * again.
	 */
	private final Course data = new Course();
	/**
	 * Raw JSON text of the server's "data" object, taken from the cache or from the latest reply.
	 * While empty, play and download do nothing, and download shows a no-data toast.
	 */
	private String dataString;

	private KJHttp kjh;

	private SharedPreferences settings;
	/**
	 * Read once in onCreate and sent as the "ck" header on every service call; null if the
	 * preference was never stored.
	 */
	private String ck;
	private String protocol_host;

	/**
	 * One listener serves all header buttons and dispatches on the clicked view's id.
	 */
	View.OnClickListener onClickHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_layout);

		settings = getSharedPreferences("setting", Context.MODE_PRIVATE);

		// The host is prefixed to the service_url resource to build every request URL.
		ck = settings.getString("ck", null);
		protocol_host = settings.getString("protocol_host", null);

		loading_dialog = ViewInject.getprogress(CourseActivity.this, "正在加载...",
				false);

		cIntent = getIntent();
		// Runs before any network call so the title, duration, image and counts from the extras
		// appear immediately.
		initWidget(cIntent);

		// kjh and kjdb are created here; onResume, which always follows onCreate, depends on them.
		initHttp();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so thumbs-up, favourite and privilege state are
		// reloaded each time.
		initCourseData();
		OperatingLogger.onResume(this, getFunctionCode());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog belongs to this activity and is dismissed here so it does not outlive it.
		loading_dialog.dismiss();
	}

	/**
	 * cacheTime 0 and no delayed cache make each request go to the server; offline copies are kept
	 * in KJDB instead.
	 */
	private void initHttp() {
		HttpConfig config = new HttpConfig();
		config.cacheTime = 0;
		config.useDelayCache = false;
		kjh = new KJHttp(config);
		kjdb = KJDB.create();
	}

	private List<CourseFragment> fragments;
	private CourseTabPageAdapter tabAdapter;
	private ViewPager pager;
	private RadioGroup group;
	private RadioButton btnEpisode, btnDesc, btnForum,btnTest;

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		// Every tab is cleared before the matching one is checked. Checking a button fires
		// onCheckedChanged, which asks the pager for the page it is already showing.
		btnEpisode.setChecked(false);
		btnDesc.setChecked(false);
		btnTest.setChecked(false);
		btnForum.setChecked(false);

		switch (index) {
		case 0:
			btnEpisode.setChecked(true);
			break;
		case 1:
			btnDesc.setChecked(true);
			break;
		case 2:
			btnForum.setChecked(true);
			if (hasPriv) {
				// The cast relies on refreshFragments adding the forum fragment third. Its posts
				// are reloaded from page 1 each time the tab is selected.
				Fragment_CourseForum forumFragment = (Fragment_CourseForum) fragments
						.get(2);
				forumFragment.refreshPosts(1);
			}
			break;
		case 3:
			btnTest.setChecked(true);
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged(android
	 * .widget.RadioGroup, int)
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The radio ids map to pager indexes in the same order the fragments were added.
		if (checkedId == R.id.radioEpisode) {
			pager.setCurrentItem(0);
		} else if (checkedId == R.id.radioDesc) {
			pager.setCurrentItem(1);
		} else if (checkedId == R.id.radioForum) {
			pager.setCurrentItem(2);
		} else if (checkedId == R.id.radioTest) {
			pager.setCurrentItem(3);
		}
	}

	private void initWidget(Intent intent) {

		onClickHandler = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back is handled before the privilege gate so the screen can always be left.
				if (v.getId() == R.id.btnCourseBack) {
					finish();
					return; 
				}
				if (!hasPriv)return;
				if (v.getId() == R.id.btnCourseShare) {

					Intent intent = new Intent(getApplicationContext(),
							ShareActivity.class);

					intent.putExtra("course_id", course_id);
					intent.putExtra("title", title);

					// 获取课程封面图片
					cCourseImgView.setDrawingCacheEnabled(true);
					Bitmap bitmap = cCourseImgView.getDrawingCache();
					byte[] coverImage = WxShareHelper.bmpToByteArray(bitmap,
							true);
					cCourseImgView.setDrawingCacheEnabled(false);
					intent.putExtra("coverImage", coverImage);

					/** 分享的描述 **/
					if (Util.isEmpty(description)) {
						description = "(无)";
					} else {
						if (description.length() > 30) {
							description = description.substring(0, 30);
						}
					}
					intent.putExtra("description", description);
					 
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				if (v.getId() == R.id.btnCoursePlay) {
					playEpisode();
				}
				if (v.getId() == R.id.btnCourseThumbsup) {
					doThumbsup();
				}
				if (v.getId() == R.id.btnCourseDownload) {
					// Download is possible only once the course JSON is known. The whole JSON is
					// passed so the selection screen can list the episodes.
					if (!Util.isEmpty(dataString)) {
						Intent dIntent = new Intent(getApplicationContext(),
								CourseDownloadSelActivity.class);
						dIntent.putExtra("dataString", dataString);
						dIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(dIntent);

						overridePendingTransition(R.anim.activity_open, 0);

					} else {
						Toast.makeText(getApplicationContext(),
								R.string.server_callback_nodata,
								Toast.LENGTH_SHORT).show();
					}

				}
				if (v.getId() == R.id.btnFav) {
					doFav();
				}
			}
		};

		cBtnCourseBack = (Button) findViewById(R.id.btnCourseBack);
		cCourseImgView = (ImageView) findViewById(R.id.courseImgView);
		cBtnCoursePlay = (RoundImageView) findViewById(R.id.btnCoursePlay);
		cForced = (ImageView) findViewById(R.id.isforced_large_icon);
		cBtnCoursePlay.setBorderThickness(0);
		cBtnCoursePlay.setBorderInsideColor(Color.TRANSPARENT);
		cBtnCoursePlay.setBorderOutsideColor(Color.TRANSPARENT);

		cCourseTitleTextView = (TextView) findViewById(R.id.courseTitleTextView);
		cCourseDurationTextView = (TextView) findViewById(R.id.courseDurationTextView);
		cBtnCourseShare = (Button) findViewById(R.id.btnCourseShare);
		// Util's flags set the initial visibility; loadViewData later hides these buttons again
		// when the user lacks privilege.
		if (!Util.isSharable()) {
			cBtnCourseShare.setVisibility(View.GONE);
		} else {
			cBtnCourseShare.setVisibility(View.VISIBLE);
		}

		cBtnCourseThumbsup = (Button) findViewById(R.id.btnCourseThumbsup);
		cBtnCourseDownload = (Button) findViewById(R.id.btnCourseDownload);
		if (!Util.isDownloadable()) {
			cBtnCourseDownload.setVisibility(View.GONE);
		} else {
			cBtnCourseDownload.setVisibility(View.VISIBLE);
		}
		cBtnFav = (Button) findViewById(R.id.btnFav);

		cBtnCourseBack.setOnClickListener(onClickHandler);
		cBtnCoursePlay.setOnClickListener(onClickHandler);
		cBtnCourseShare.setOnClickListener(onClickHandler);
		cBtnCourseThumbsup.setOnClickListener(onClickHandler);
		cBtnCourseDownload.setOnClickListener(onClickHandler);
		cBtnFav.setOnClickListener(onClickHandler);

		// Any missing extra leaves its field null. has_thumbsup defaults to 0 and so to false.
		if (intent != null) {
			course_id = intent.getStringExtra("course_id");
			title = intent.getStringExtra("title");
			 
			duration = intent.getStringExtra("duration");
			thumbsup = intent.getStringExtra("thumbsup");
			img_src = intent.getStringExtra("img_src");
			has_thumbsup = intent.getIntExtra("has_thumbsup", 0) != 0;
			isForced = intent.getStringExtra("isforced");
			// Opening the course clears any notification posted for it.
			NotificationManager.removeCourseNotification(course_id,
					CourseActivity.this);
		}

		// With null, JSON parsing is skipped and the header is drawn only from the extras just
		// read.
		loadViewData(null);
	}

	/**
	 * Delegates to the first Fragment_episodes in the list. If fragments were never built, a
	 * loading-failure toast is shown instead; any exception is only printed.
	 */
	private void playEpisode() {
		if (!hasPriv)
			return;
		if (!Util.isEmpty(dataString)) {
			try {
				if (null != fragments) {
					for (CourseFragment fragment : fragments) {
						if (fragment instanceof Fragment_episodes) {
							Fragment_episodes fragmentEpisodes = (Fragment_episodes) fragment;
							fragmentEpisodes.findAndPlayEpisode();
							break;
						}
					}
				} else {
					ViewInject.toast(getApplicationContext(), getResources()
							.getString(R.string.loading_failure));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The request follows the current state: when already thumbed up it sends "unthumbsup",
	 * otherwise "thumbsup". On status 1 the count comes from data.thumbsup and the flag flips. For
	 * example, false leads to "thumbsup", then true, the filled icon and the thumbupOK toast.
	 */
	public void doThumbsup() {

		HttpParams params = new HttpParams();
		params.putHeaders("ck", ck);
		String svcString = getResources().getString(R.string.course_service);
		params.putHeaders("svc", svcString);
		if (has_thumbsup) {
			params.putHeaders("fn", "unthumbsup");
		} else {
			params.putHeaders("fn", "thumbsup");
		}
		params.putJsonParams("{course_id:\"" + course_id + "\"}");

		String url = protocol_host
				+ getResources().getString(R.string.service_url);
		kjh.jsonPost(url, params, true, new HttpCallBack() {
			@Override
			public void onSuccess(String resultStr) {
				super.onSuccess(resultStr);
				KJLoger.log("resultStr:", resultStr);
				if (!Util.isEmpty(resultStr)) {
					try {
						JSONObject obj = new JSONObject(resultStr);
						// A missing status defaults to 0 and is reported as an error, leaving the
						// count and flag unchanged.
						int status = obj.optInt("status", 0);
						if (status != 1) {
							Toast.makeText(getApplicationContext(),
									R.string.thumbsup_error, Toast.LENGTH_SHORT)
									.show();
						} else {
							thumbsup = obj.getJSONObject("data").getString(
									"thumbsup");
							has_thumbsup = (has_thumbsup) ? false : true;
							updateThumbInfo();

							if (has_thumbsup) {
								Toast.makeText(getApplicationContext(),
										R.string.thumbupOK, Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(getApplicationContext(),
										R.string.unthumbupOK,
										Toast.LENGTH_SHORT).show();
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				// errorNo -1 is treated as a network error; any other code is shown as
				// "code:message".
				if (errorNo == -1) {
					Toast.makeText(getApplicationContext(),
							R.string.network_error, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(),
							errorNo + ":" + strMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void initCourseData() {
		HttpParams params = new HttpParams();
		params.putHeaders("ck", ck);
		String svcString = getResources().getString(R.string.course_service);
		params.putHeaders("svc", svcString);
		params.putHeaders("fn", "getCourseDetailAndSetReaded");
		params.putJsonParams("{course_id:\"" + course_id + "\"}");

		final String url = protocol_host
				+ getResources().getString(R.string.service_url);

		// Repeats the header values as query parameters. The same string is the request URL and
		// the cache key removed in onFinish.
		final String postUrl = url + "?ck=" + ck + "&svc=" + svcString
				+ "&fn=getCourseDetailAndSetReaded&course_id=" + course_id;
		// Draws cached data synchronously before the request, so content is visible while waiting.
		showCacheData(course_id);

		kjh.jsonPost(postUrl, params, true, new HttpCallBack() {
			@Override
			public void onSuccess(String resultStr) {
				super.onSuccess(resultStr);
				KJLoger.log("jsonPost:", resultStr);
				if (Util.isEmpty(resultStr)) {
					Toast.makeText(getApplicationContext(),
							R.string.server_callback_none, Toast.LENGTH_SHORT)
							.show();
				} else {
					try {
						JSONObject obj = EscapeUnescapeHelper
								.parseJSONObject(resultStr);
						int status = obj.optInt("status", 0);
						// Only status 0 counts as failure; any other value takes the success
						// branch. A literal "null" message is treated as empty. If "msg" is
						// absent, getString throws, and the catch shows server_callback_none
						// without closing the screen.
						if (status == 0) {
							String msg = obj.getString("msg");
							if (!Util.isEmpty(msg)
									&& !"null".equalsIgnoreCase(msg)) {
								Toast.makeText(getApplicationContext(), msg,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.courseError),
										Toast.LENGTH_SHORT).show();
							}
							// After finish(), the refreshFragments call in onFinish returns early
							// because isFinishing() is true.
							finish();

						} else {
							// The "data" object is kept as text both for the cache and for passing
							// to fragments and the download screen.
							dataString = obj.getString("data");
							description = obj.getJSONObject("data").getString(
									"description");

							// escape quotes for the SQL literal
							String safeId = course_id == null ? null
									: course_id.replace("'", "''");
							// Deleting before saving leaves at most one cached row per course id.
							kjdb.deleteByWhere(Course.class, " course_id='"
									+ safeId + "'");
							data.setCourse_id(course_id);
							data.setCourseJson(dataString);
							kjdb.save(data);

							loadViewData(dataString);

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
							R.string.network_error, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(),
							errorNo + ":" + strMsg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after success or failure, so fragments are built or refreshed with
				// whatever dataString holds then: fresh, cached or still empty.
				refreshFragments(dataString);
				loading_dialog.dismiss();
				// Drops any response KJHttp stored for this URL so the next resume fetches again.
				kjh.removeCache(postUrl);
			}
		});
	}

	/**
	 * If no row matches, dataString keeps its previous value, for example from an earlier resume,
	 * and that value is redrawn.
	 */
	private void showCacheData(String course_id) {

		// escape quotes for the SQL literal
		String safeId = course_id == null ? null : course_id.replace("'", "''");
		List<Course> cL = kjdb
				.findAllByWhere(Course.class, " course_id='" + safeId
						+ "' ");
		if (cL.size() > 0) {
			dataString = cL.get(0).getCourseJson();
		}

		if (!Util.isEmpty(dataString)) {
			loadViewData(dataString);
			refreshFragments(dataString);
		}

	}

	/**
	 * The first call builds the fragments, pager and tabs. Later calls only hand the new JSON to
	 * each existing fragment through onDataAvailable.
	 */
	private void refreshFragments(String dataString) {
		if (!hasPriv)
			return;
		if (CourseActivity.this.isFinishing()) {
			return;
		}

		if (null == fragments) {
			fragments = new ArrayList<CourseFragment>();
			// One bundle is shared by all fragments. If no JSON is known yet, they receive only
			// course_id and depend on a later onDataAvailable call.
			Bundle bundle = new Bundle();
			bundle.putString("course_id", course_id);
			if (!StringUtils.isEmpty(dataString)) {
				bundle.putString("dataString", dataString);
			}

			Fragment_episodes eFragment = new Fragment_episodes();
			eFragment.setArguments(bundle);
			fragments.add(eFragment);

			Fragment_description dFragment = new Fragment_description();
			dFragment.setArguments(bundle);
			fragments.add(dFragment);

			Fragment_CourseForum fragmentCourseForum = new Fragment_CourseForum();
			fragmentCourseForum.setArguments(bundle);
			fragments.add(fragmentCourseForum);

			// CNPC builds have no course test tab
			if (!Util.isCNPC) {
				Fragment_CourseTest fragmentCourseTest = new Fragment_CourseTest();
				fragmentCourseTest.setArguments(bundle);
				fragments.add(fragmentCourseTest);
			}

			pager = (ViewPager) findViewById(R.id.pager);

			tabAdapter = new CourseTabPageAdapter(
					getSupportFragmentManager(), fragments);
			pager.setAdapter(tabAdapter);
			// Keeps every page alive: 4 fragments give a limit of 3, and 3 fragments in a CNPC
			// build give 2.
			pager.setOffscreenPageLimit(fragments.size() - 1);
			pager.setOnPageChangeListener(this);

			group = (RadioGroup) findViewById(R.id.radioGroup1);
			btnEpisode = (RadioButton) findViewById(R.id.radioEpisode);
			btnDesc = (RadioButton) findViewById(R.id.radioDesc);
			btnForum = (RadioButton) findViewById(R.id.radioForum);
			btnTest = (RadioButton) findViewById(R.id.radioTest);

			// CNPC builds have no course test tab
			if (Util.isCNPC) {
				btnTest.setVisibility(View.GONE);
			} else {
				btnTest.setVisibility(View.VISIBLE);
			}

			group.setOnCheckedChangeListener(this);
		} else {
			for (CourseFragment aFragment : fragments) {
				aFragment.onDataAvailable(dataString);
			}
		}
	}

	private String img_src;

	private String isForced;
	private boolean isInFav;
	private Button cBtnFav;

	/**
	 * Parses the course JSON and redraws the header. A missing key throws at that point, so
	 * earlier fields keep their new values and later ones keep their old values. For example, a
	 * missing "is_fav" updates title through has_thumbsup but leaves isInFav, isForced and hasPriv
	 * unchanged.
	 */
	public void loadViewData(String dataString) {

		if (!Util.isEmpty(dataString)) {
			try {
				JSONObject json = new JSONObject(dataString);
				title = json.getString("title");
				duration = json.getString("duration");
				thumbsup = json.getString("thumbsup");
				img_src = json.getString("image_src");
				has_thumbsup = !(json.getInt("has_thumbsup") == 0);
				isInFav = !(json.getInt("is_fav") == 0);
				isForced = json.getString("forced");
				// "has_priv" is optional and defaults to 1; any value other than 1 revokes
				// privilege.
				hasPriv = json.optInt("has_priv", 1) == 1 ? true : false;
				
				// Once hidden for an empty episode list, the play button is not made visible again
				// here.
				if (json.getJSONArray("episodes") == null||json.getJSONArray("episodes").length()==0) {
					cBtnCoursePlay.setVisibility(View.GONE);
				}

			} catch (JSONException e) {
				KJLoger.log("loadViewData Exception:", e.toString());
			}
		}
		cCourseTitleTextView.setText(title);
		cCourseDurationTextView.setText(TimeFormatHelper
				.formatStrTime(duration));

		// The default image is set first, so a missing img_src, or the wait before the async load
		// finishes, shows the placeholder.
		cCourseImgView.setImageResource(R.drawable.def_course);
		if (!Util.isEmpty(img_src)) {
			ImageLoader.getInstance().displayImage(
					URLtoUTF8Helper.toUtf8String(img_src), cCourseImgView,
					ImageLoaderUtils.CACHE_OPTIONS);
		}
		// The forced marker stays only when the value is exactly "1".
		if (!"1".equals(isForced)) {
			cForced.setVisibility(View.GONE);
		}
		
		// Runs on every render, so without privilege the toast can repeat for the cached render,
		// the network render and each resume.
		if (!hasPriv) {
			cBtnCourseDownload.setVisibility(View.GONE);
			cBtnCoursePlay.setVisibility(View.GONE);
			cBtnCourseShare.setVisibility(View.GONE);
			cBtnFav.setVisibility(View.GONE);
			cBtnCourseThumbsup.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), R.string.noCoursePriv,
					Toast.LENGTH_SHORT).show();
		}
		
		updateThumbInfo();
		updateFavInfo();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on key-down finishes right away and consumes the event; other keys go to the
		// default handling.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (KeyEvent.KEYCODE_BACK == keyCode)) {
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


	/**
	 * The label and the top compound drawable both mirror isInFav.
	 */
	private void updateFavInfo() {

		if (isInFav) {
			cBtnFav.setText(getResources().getString(R.string.isInFav));
			cBtnFav.setCompoundDrawablesWithIntrinsicBounds(
					null,
					getResources().getDrawable(R.drawable.fav),
					null, null);

		} else {
			cBtnFav.setText(getResources().getString(R.string.addToFav));
			cBtnFav.setCompoundDrawablesWithIntrinsicBounds(
					null,
					getResources().getDrawable(
							R.drawable.fav_add), null,
					null);
		}

	}

	/**
	 * The icon shows the state and the text shows the count; a null count leaves the text empty.
	 */
	private void updateThumbInfo() {
		Drawable thumbsupD;
		if (has_thumbsup) {
			thumbsupD = getResources().getDrawable(R.drawable.thumbsup);
		} else {
			thumbsupD = getResources().getDrawable(R.drawable.thumbsup_outline);
		}
		cBtnCourseThumbsup.setCompoundDrawablesWithIntrinsicBounds(null,
				thumbsupD, null, null);
		cBtnCourseThumbsup.setText(thumbsup);
	}

	/**
	 * Works like doThumbsup with addToFav and removeFromFav, but the reply carries no count: on
	 * status 1 only the isInFav flag flips and the button is redrawn.
	 */
	private void doFav() {

		HttpParams params = new HttpParams();
		params.putHeaders("ck", ck);
		String svcString = getResources().getString(R.string.course_service);
		params.putHeaders("svc", svcString);
		if (isInFav) {
			params.putHeaders("fn", "removeFromFav");
		} else {
			params.putHeaders("fn", "addToFav");
		}
		params.putJsonParams("{course_id:\"" + course_id + "\"}");

		String url = protocol_host
				+ getResources().getString(R.string.service_url);
		kjh.jsonPost(url, params, true, new HttpCallBack() {
			@Override
			public void onSuccess(String resultStr) {
				super.onSuccess(resultStr);
				KJLoger.log("resultStr:", resultStr);
				if (!Util.isEmpty(resultStr)) {
					try {

						JSONObject obj = new JSONObject(resultStr);
						if (obj.optInt("status", 0) != 1) {
							Toast.makeText(getApplicationContext(),
									R.string.thumbsup_error, Toast.LENGTH_SHORT)
									.show();
						} else {
							isInFav = (isInFav) ? false : true;
							if (isInFav) {
								Toast.makeText(getApplicationContext(),
										R.string.addToFavOK, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(),
										R.string.removeFavOK,
										Toast.LENGTH_SHORT).show();
							}
							updateFavInfo();
						}
					} catch (JSONException e) {
						KJLoger.log("Error on set set fav:", e.getMessage());

					}

				}

			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				if (errorNo == -1) {
					Toast.makeText(getApplicationContext(),
							R.string.network_error, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(),
							errorNo + ":" + strMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the onResume call so OperatingLogger receives matching resume and pause
		// events under the same function code.
		OperatingLogger.onPause(this, getFunctionCode());
	}

	/**
	 * Returns the code passed to OperatingLogger; because the method is protected, a subclass can
	 * return its own value.
	 */
	protected String getFunctionCode() {
		return "00";
	}
}
