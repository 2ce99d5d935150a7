/*
 * Shows the signed-in user's account page: a header photo, the user name, a name and completed
 * count fetched from the server, and rows that open other screens, clear caches or log out.
 * ininViewData runs on start and on each pull-to-refresh. It first fills the fields from the
 * Account row stored under the current ck token, then posts to the account service and, when the
 * reply's status is not 0, replaces that row with the fresh JSON. The header photo is chosen
 * through a context menu, either from the camera (request 1) or from a picker (request 2), and
 * onActivityResult passes the result to doSetPhoto, which shows the bitmap and uploads it.
 * photoUri is shared by takePhoto, doSetPhoto and the instance-state methods, and the "setting"
 * preferences hold the host, ck and user name.
 */
package cn.com.calvonix.mlearn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.bean.Account;
import cn.com.calvonix.mlearn.receiver.NotificationManager;
import cn.com.calvonix.mlearn.utils.EscapeUnescapeHelper;
import cn.com.calvonix.mlearn.utils.ImageLoaderUtils;
import cn.com.calvonix.mlearn.utils.PhotoUploadUtil;
import cn.com.calvonix.mlearn.utils.PhotoUploadUtil.OnUploadProcessListener;
import cn.com.calvonix.mlearn.utils.Util;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pgyersdk.crash.PgyCrashManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJDB;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

public class MyAccountActivity extends AbstractActivity {
	@BindView(id = R.id.usernameTextView)
	private TextView acUsernameTextView;

	@BindView(id = R.id.acPsnNameTextView)
	private TextView acPsnNameTextView;

	@BindView(id = R.id.acCompletedcountTextView)
	private TextView acCompletedcountTextView;

	@BindView(click = true, id = R.id.acheadContent)
	private RelativeLayout acheadContent;

	@BindView(click = true, id = R.id.acCacheLay)
	private RelativeLayout acCacheLay;

	@BindView(id = R.id.acCacheArrow)
	private Button acCacheArrow;

	@BindView(click = true, id = R.id.acClearnCacheLay)
	private RelativeLayout acClearnCacheLay;

	@BindView(click = true, id = R.id.acAboutUsLay)
	private RelativeLayout acAboutUsLay;

	@BindView(id = R.id.acAboutUsArrow)
	private Button acAboutUsArrow;

	@BindView(click = true, id = R.id.acFavoriteLay)
	private RelativeLayout acFavoriteLay;

	@BindView(click = true, id = R.id.acHistoryLay)
	private RelativeLayout acHistoryLay;

	@BindView(click = true, id = R.id.acSuggestLay)
	private RelativeLayout acSuggestLay;

	@BindView(click = true, id = R.id.loginout)
	private Button acLoginout;

	@BindView(click = true, id = R.id.headImg)
	private RoundedImageView headImg;

	@BindView(click = true, id = R.id.acheadLayout)
	private LinearLayout acheadLayout;

	@BindView(id = R.id.ac_pull_refresh_scrollview)
	private PullToRefreshScrollView acPullRefreshScrollView;

	@BindView(id = R.id.mine_title)
	private TextView iTopTitle;

	@BindView(id = R.id.ctCacheArrow)
	private LinearLayout ctCacheArrow;

	@BindView(id = R.id.layoutSuggest)
	private LinearLayout layoutSuggest;

	/**
	 * One Account instance is reused for every save: its ck and json are overwritten before each
	 * kjdb.save.
	 */
	private final Account data = new Account();
	private KJDB kjdb;
	private KJHttp kjh;

	ScrollView acScrollView;
	/**
	 * Set from preferences in ininViewData and later used to build the logout and upload URLs, so
	 * it is null until ininViewData has run or when no host is stored.
	 */
	private String protocol_host;

	public static final String KEY_PHOTO_PATH = "photo_path";
	/**
	 * Holds the camera output file for request 1 or the picked content URI for request 2; for
	 * camera results doSetPhoto reads this field rather than the returned intent.
	 */
	private Uri photoUri;

	/**
	 * touchTime starts at 0, so the first back press always shows the toast: currentTime minus 0
	 * far exceeds the 2000 ms window.
	 */
	private long waitTime = 2000;
	private long touchTime = 0;

	@Override
	public void setRootView() {
		setContentView(R.layout.myaccount_layout);
	}

	@Override
	public void initData() {
		super.initData();
		HttpConfig config = new HttpConfig();
		config.useDelayCache = false;
		kjh = new KJHttp(config);
		kjdb = KJDB.create();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		acPullRefreshScrollView
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// A pull re-runs the whole load, and onFinish in that request ends the
						// refresh indicator.
						ininViewData();
					}
				});
		acScrollView = acPullRefreshScrollView.getRefreshableView();
		ininViewData();
		// The title shown is whatever Util.getFunctionNameByCode returns for code "05" together
		// with the layout's own title text.
		String mineTitle = Util.getFunctionNameByCode("05", iTopTitle.getText()
				.toString());
		iTopTitle.setText(mineTitle);
		// The offline cache row is shown only when Util.isDownloadable is true.
		if (Util.isDownloadable()) {
			ctCacheArrow.setVisibility(View.VISIBLE);
		} else {
			ctCacheArrow.setVisibility(View.GONE);
		}

		// Registering headImg lets widgetClick open the photo menu through
		// headImg.showContextMenu.
		registerForContextMenu(headImg);
		if (Util.isCNPC) {
			layoutSuggest.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View source,
			ContextMenuInfo menuInfo) {
		MenuInflater inflator = new MenuInflater(this);
		inflator.inflate(R.menu.my_photo_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Any other item falls through and still returns true, marking the selection as handled.
		if (item.getItemId() == R.id.photo_camera) {
			takePhoto();
		} else if (item.getItemId() == R.id.photo_gallery) {
			pickPhoto();
		}
		return true;
	}

	private void ininViewData() {
		SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		String defaultHostUrl = getResources().getString(
				R.string.defult_protocol)
				+ getResources().getString(R.string.defult_host);
		// The picture URL is the stored host (or the default protocol plus host), the picture
		// service path and ck; when no ck is stored an empty string is appended.
		String url = settings.getString("protocol_host",
				defaultHostUrl)
				+ getResources().getString(R.string.pic_service_url)
				+ settings.getString("ck", "");
		// A random r parameter makes the URL differ on every load, so the image loader, which
		// caches by URL, fetches the photo again after an upload.
		String readomSeed = UUID.randomUUID().toString();
		url += "&r=" + readomSeed;

		ImageLoader.getInstance().displayImage(url, headImg,
				ImageLoaderUtils.CACHE_OPTIONS);
		acUsernameTextView.setText(settings.getString(
				"username", ""));

		// Unlike the picture URL, ck defaults to null here; String.valueOf then turns a null ck
		// into the text "null" in the SQL where clause.
		final String ck = settings.getString("ck", null);
		protocol_host = settings.getString("protocol_host",
				null);

		HttpParams params = new HttpParams();
		params.putHeaders("ck", ck);
		String svcString = getResources().getString(R.string.myaccount_service);
		params.putHeaders("svc", svcString);
		params.putHeaders("fn", "");

		// ck, svc and fn are sent both as headers and in the query string.
		final String postUrl = protocol_host
				+ getResources().getString(R.string.service_url) + "?ck=" + ck
				+ "&svc=" + svcString + "&fn=";

		// Stored values appear before the reply arrives, and a successful reply overwrites them.
		showCacheData(ck);

		kjh.jsonPost(postUrl, params, false, new HttpCallBack() {
			@Override
			public void onSuccess(String resultStr) {
				if (Util.isEmpty(resultStr)) {
					Toast.makeText(getApplicationContext(),
							R.string.server_callback_none, Toast.LENGTH_SHORT)
							.show();
				} else {
					try {
						JSONObject obj = EscapeUnescapeHelper
								.parseJSONObject(resultStr);
						// A missing status counts as 0 and is treated as an error; if msg is also
						// missing, getString throws and the catch below shows
						// server_callback_none.
						int status = obj.optInt("status", 0);
						if (status == 0) {
							String msg = obj.getString("msg");
							Toast.makeText(getApplicationContext(), msg,
									Toast.LENGTH_SHORT).show();
						} else {
							// quotes doubled so the token cannot break out of the SQL literal
							kjdb.deleteByWhere(Account.class, " ck='"
									+ String.valueOf(ck).replace("'", "''")
									+ "'");
							// Deleting before saving keeps the latest reply as the row
							// showCacheData finds first for this ck.
							data.setCk(ck);
							// The stored JSON is the unescaped reply; showCacheData runs it
							// through parseJSONObject again.
							data.setJson(EscapeUnescapeHelper
									.unescape(resultStr));
							kjdb.save(data);
							// If data is absent this throws after the row is already saved, so the
							// generic error toast is shown while the cache still holds the reply.
							JSONObject jsonObject = obj.getJSONObject("data");
							acPsnNameTextView.setText(jsonObject
									.optString("psnname"));
							acCompletedcountTextView.setText(jsonObject
									.optString("completedcount"));
						}
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								R.string.server_callback_none,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				// An errorNo of -1 is shown as a network error; any other code is shown as
				// code:message.
				if (errorNo == -1)
					Toast.makeText(getApplicationContext(),
							R.string.network_error, Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(getApplicationContext(),
							errorNo + ":" + strMsg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				// Removing the cached response for postUrl makes the next refresh go to the
				// server; the pull indicator is then stopped.
				kjh.removeCache(postUrl);
				acPullRefreshScrollView.onRefreshComplete();
			}
		});

	}

	/**
	 * Reads the first Account row whose ck matches; an empty result or empty JSON leaves the views
	 * unchanged, and malformed JSON is only printed.
	 */
	private void showCacheData(String ck) {
		try {
			// quotes doubled so the token cannot break out of the SQL literal
			List<Account> acL = kjdb.findAllByWhere(Account.class,
					" ck='" + String.valueOf(ck).replace("'", "''") + "'");
			String acJson = "";
			if (acL.size() > 0) {
				acJson = acL.get(0).getJson();
			}
			if (!Util.isEmpty(acJson)) {
				JSONObject JsonObject = EscapeUnescapeHelper.parseJSONObject(
						acJson).getJSONObject("data");
				acPsnNameTextView.setText(JsonObject.optString("psnname"));
				acCompletedcountTextView.setText(JsonObject
						.optString("completedcount"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v.getId() == R.id.loginout) {// 退出
			logout();
		} else if (v.getId() == R.id.acClearnCacheLay) {// 清空缓存
			clearnAllCache();
		} else if (v.getId() == R.id.acCacheLay) {// 查看离线缓存
			showActivity(this, CourseDownloadManager.class);
		} else if (v.getId() == R.id.acAboutUsLay) {// 关于我们
			showActivity(this, AboutUsActivity.class);
		} else if (v.getId() == R.id.acSuggestLay) {// 建议反馈
			showActivity(this, SuggestActivity.class);
		} else if (v.getId() == R.id.acFavoriteLay) {// 我的收藏
			Intent intentFav = new Intent();
			intentFav.putExtra("action", MyCourseActivity.ACTION_FAVORITE);
			intentFav.setClass(aty, MyCourseActivity.class);
			aty.startActivity(intentFav);
		} else if (v.getId() == R.id.acHistoryLay) {// 历史纪录
			Intent intentHis = new Intent();
			intentHis.putExtra("action", MyCourseActivity.ACTION_HISTORY);
			intentHis.setClass(aty, MyCourseActivity.class);
			aty.startActivity(intentHis);
		} else if (v.getId() == R.id.acheadLayout || v.getId() == R.id.headImg) {
			headImg.showContextMenu();
		}
	}

	/**
	 * After confirmation, removes ck, fires two logout requests whose replies are ignored,
	 * unregisters the push alias, opens the login screen and finishes this one.
	 */
	public void logout() {
		ViewInject
				.create()
				.getExitDialog(this,
						getResources().getString(R.string.acLogoutText),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								SharedPreferences settings = getSharedPreferences(
										"setting", Context.MODE_PRIVATE);
								Editor editor = settings.edit();
								editor.remove("ck");
								editor.commit();

								kjh.get(protocol_host + "/mlearn/login.logout.f", new HttpCallBack() {});
								kjh.get(protocol_host + "/delearn/scurity.logout.f", new HttpCallBack() {});
								
								KJLoger.log("logout", protocol_host
										+ "/mlearn/login.logout.f");
								// JPush unregist
								NotificationManager
										.unregJPushAlias(MyAccountActivity.this);
								showActivity(MyAccountActivity.this,
										LoginActivity.class);
								finish();
							}
						});
	}

	/**
	 * After confirmation, clears the image loader's disk and memory caches, wipes the history_strs
	 * preferences, and cleans the HTTP cache through a new KJHttp instance.
	 */
	public void clearnAllCache() {
		ViewInject
				.create()
				.getExitDialog(
						this,
						getResources().getString(
								R.string.acSureClearnAllCacheText),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ImageLoader.getInstance().clearDiscCache();
								ImageLoader.getInstance().clearDiskCache();
								ImageLoader.getInstance().clearMemoryCache();
								SharedPreferences sp = getSharedPreferences(
										"history_strs",
										Context.MODE_PRIVATE);
								sp.edit().clear().commit();
								KJHttp kjh = new KJHttp();
								kjh.cleanCache();
							}
						});
	}

	/**
	 * A second back press within waitTime sends the app to the home screen rather than finishing
	 * it; for example, a press at 10000 ms shows the toast, and a press at 11500 ms (1500 < 2000)
	 * goes home, while one at 12500 ms would show the toast again.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (KeyEvent.KEYCODE_BACK == keyCode)) {
			long currentTime = System.currentTimeMillis();
			if ((currentTime - touchTime) >= waitTime) {
				Toast.makeText(getApplicationContext(), R.string.exit_msg,
						Toast.LENGTH_SHORT).show();
				touchTime = currentTime;
			} else {
				SystemTool.goHome(MyAccountActivity.this);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Names the output file with the pattern 'IMG'_yyyyMMdd_HHmmss plus .jpg inside
	 * Util.getAlbumsPath, creating that folder if needed, and shows a toast instead when external
	 * storage is not mounted.
	 */
	private void takePhoto() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			/**
			 * 请求系统相机
			 */
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			/**
			 * 指定拍照后图片存放地址和文件名 文件夹要预先自己创建
			 */
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"'IMG'_yyyyMMdd_HHmmss");
			String fileName = dateFormat.format(date) + ".jpg";
			String ambumsPath = Util.getAlbumsPath();
			String mPhotoPath = ambumsPath + "/" + fileName;
			File mPhotoFile = new File(mPhotoPath);
			File ambumsPathFile = new File(ambumsPath);
			// If the folder is missing and mkdirs fails, the camera is never started.
			if (!ambumsPathFile.exists() && !ambumsPathFile.mkdirs()) {
				Log.e("MyAccountActivity", "cannot create " + ambumsPath);
				Toast.makeText(this,
						getResources().getString(R.string.cannot_save_image),
						Toast.LENGTH_LONG).show();
				return;
			}
			// photoUri is set before launching so doSetPhoto, and onSaveInstanceState across a
			// recreation, can find the file.
			photoUri = Uri.fromFile(mPhotoFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.confirm_sd),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The picker's result comes back as request 2, with the chosen content URI in data.getData().
	 */
	private void pickPhoto() {
		Intent intent = new Intent();
		/**
		 * 开启Pictures画面Type设定为image
		 */
		intent.setType("image/*");
		/**
		 * 使用Intent.ACTION_GET_CONTENT这个Action
		 */
		intent.setAction(Intent.ACTION_GET_CONTENT);
		/** 取得相片后返回本画面 */
		startActivityForResult(intent, 2);
	}

	/**
	 * Request 2 takes the URI from the returned intent; any other code treats photoUri as a file
	 * path and accepts only names ending in .png or .jpg, case-insensitive. The bitmap is then
	 * shown and the stream is uploaded under a random UUID file name.
	 */
	private void doSetPhoto(int requestCode, Intent data) {
		Bitmap bitmap = null;
		InputStream is = null;
		if (requestCode == 2) {
			if (data == null) {
				Toast.makeText(this,
						getResources().getString(R.string.wrong_image),
						Toast.LENGTH_LONG).show();
				return;
			}
			photoUri = data.getData();
			if (photoUri == null) {
				Toast.makeText(this,
						getResources().getString(R.string.wrong_image),
						Toast.LENGTH_LONG).show();
				return;
			}

			try {
				is = getContentResolver().openInputStream(photoUri);
				InputStream decodeIs = getContentResolver().openInputStream(photoUri);
				bitmap = BitmapFactory.decodeStream(decodeIs);
				decodeIs.close();
			} catch (Exception e) {
				String[] proj = {MediaStore.Images.Media.DATA};
				Cursor cursor = managedQuery(photoUri, proj, null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String path = cursor.getString(column_index);
				BitmapFactory.decodeFile(path);

				Toast.makeText(this,
						getResources().getString(R.string.wrong_image),
						Toast.LENGTH_LONG).show();
				return;
			}
		} else {
			// For camera results photoUri comes from takePhoto, or from onRestoreInstanceState if
			// the activity was recreated.
			String picPath = photoUri.getPath();
			if (picPath != null
					&& (picPath.toLowerCase().endsWith(".png") || picPath
							.toLowerCase().endsWith(".jpg"))) {

				bitmap = BitmapFactory.decodeFile(picPath);
				try {
					is = new FileInputStream(picPath);
				} catch (FileNotFoundException e) {
					Toast.makeText(this,
							getResources().getString(R.string.wrong_image),
							Toast.LENGTH_LONG).show();
					return;
				}
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.wrong_image),
						Toast.LENGTH_LONG).show();
				return;
			}
		}

		// The chosen image is shown at once, before the upload finishes; on success it is set
		// again.
		headImg.setImageBitmap(bitmap);

		final String fileName = UUID.randomUUID() + ".jpg";

		SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		String ck = settings.getString("ck", null);
		// ck is read fresh from preferences, but the host comes from protocol_host, which
		// ininViewData set.
		final String uploadUrl = protocol_host + "/mlearn/picupload.f?ct=android&ck="
				+ ck;

		Toast.makeText(this,
				getResources().getString(R.string.uploading_pic),
				Toast.LENGTH_LONG).show();

		final PhotoUploadUtil uploadUtil = PhotoUploadUtil.getInstance();
		final Bitmap finalBitmap = bitmap;

		final MyAccountActivity activity = this;
		// The listener is set before uploadFile is called so the result is delivered to it.
		uploadUtil.setOnUploadProcessListener(new OnUploadProcessListener() {
			@Override
			public void onUploadProcess(int uploadSize) {
			}

			@Override
			public void initUpload(int fileSize) {

			}

			@Override
			public void onUploadDone(final int responseCode,
					final String message) {
				// Toasts and view changes are posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A responseCode of 1 means success; any other code shows upload_failed
						// with the server message appended when non-empty, and reports it to the
						// crash reporter.
						if (responseCode == 1) {
							headImg.setImageBitmap(finalBitmap);
							Toast.makeText(
									activity,
									getResources().getString(
											R.string.pic_uploaded),
									Toast.LENGTH_LONG).show();
						} else {
							String errorMsg = getResources().getString(
									R.string.upload_failed);
							if (message != null && message.length() > 0) {
								errorMsg += "原因：" + message;
							}
							Toast.makeText(activity, errorMsg,
									Toast.LENGTH_LONG).show();

							PgyCrashManager
									.reportCaughtException(
											MyAccountActivity.this,
											new Exception(errorMsg));
						}
					}
				});

			}
		});

		uploadUtil.uploadFile(is, fileName, "image", uploadUrl, null);
	}

	// The camera's output file is kept across a recreation while the camera app is in front.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(KEY_PHOTO_PATH, photoUri);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the camera output URI so a result arriving after recreation can still be read.
		photoUri = savedInstanceState.getParcelable(KEY_PHOTO_PATH);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled camera or picker, are ignored.
		if (resultCode == Activity.RESULT_OK) {
			doSetPhoto(requestCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
