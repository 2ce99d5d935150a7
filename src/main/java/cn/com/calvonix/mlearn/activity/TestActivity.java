/*
 * Shows the user's exam list and opens a chosen exam, in one of two modes picked by Util.isCNPC.
 * With the flag set, it loads an exam web page into the embedded WebView for the stored username
 * and hides the list layout. Otherwise, initTestData posts the ck token to the test service,
 * parseTestsJson turns the "data" array into Test objects in testsList, and reFlushTestList
 * rebuilds the adapter. A tap opens the exam in WebViewActivity with ck and the last Set-Cookie.
 * If the test needs a photo that is not yet uploaded, a dialog leads to takePhoto, then
 * onActivityResult and doSetPhoto, which uploads and then opens the test. The request code relies
 * on kjh, ck and protocol_host, which initData sets.
 */
package cn.com.calvonix.mlearn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.adapter.TestAdapter;
import cn.com.calvonix.mlearn.bean.Test;
import cn.com.calvonix.mlearn.utils.EscapeUnescapeHelper;
import cn.com.calvonix.mlearn.utils.PhotoUploadUtil;
import cn.com.calvonix.mlearn.utils.Util;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pgyersdk.crash.PgyCrashManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

/*
 * 考试列表 界面
 */
public class TestActivity extends AbstractActivity {

	/**
	 * Window in milliseconds in which a second back press leaves the screen.
	 */
	private long waitTime = 2000;
	/**
	 * Time of the last back press that showed the exit message. Starting at 0 means the first
	 * press always shows it, since the current time minus 0 is well over 2000.
	 */
	private long touchTime = 0;
	private KJHttp kjh;

	private SharedPreferences settings;
	private String ck;
	private String protocol_host;
	/**
	 * Set-Cookie header from the latest successful list response, passed on to WebViewActivity by
	 * openTest. It stays null until a response arrives and may become null again if a later
	 * response has no such header.
	 */
	private String cookie;
	
	@BindView(id = R.id.TestsListView)
	private PullToRefreshListView tPullRefreshTestsListView;
	/**
	 * Inner ListView of the pull-to-refresh wrapper. It is assigned only in the list branch of
	 * initWidget.
	 */
	ListView tTestsListView;
	
	@BindView(id = R.id.test_title)
	private TextView iTopTitle;
	
	@BindView(id = R.id.root_layout)
	private LinearLayout rootLayout;
	@BindView(id = R.id.webTest)
	private WebView webTest;
	
	private TestAdapter tAdapter;
	
	/**
	 * parseTestsJson and the failure branch replace this reference rather than clearing it, so any
	 * holder of the old list keeps the old items.
	 */
	private ArrayList<Test> testsList = new ArrayList<Test>();

	@Override
	public void setRootView() {
			setContentView(R.layout.test_layout);
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		if (Util.isCNPC){
			WebSettings tesWebSettings = webTest.getSettings();
			tesWebSettings.setUseWideViewPort(true);
			tesWebSettings.setLoadWithOverviewMode(true); //缩放至屏幕的大小
			tesWebSettings.setJavaScriptEnabled(true);
			// Pages are always fetched from the network, while HTML5 database, app cache and DOM
			// storage stay enabled below.
			tesWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			tesWebSettings.setDatabaseEnabled(true);
			
			// Database and app-cache data both live in a webcache folder under the app's private
			// files directory.
			String cacheDirPath = TestActivity.this.getFilesDir().getAbsolutePath() + "/webcache";
			KJLoger.log("cacheDirPath:", "cacheDirPath=" + cacheDirPath);
			tesWebSettings.setDatabasePath(cacheDirPath); //设置数据库路径
			tesWebSettings.setAppCachePath(cacheDirPath);
			tesWebSettings.setAppCacheEnabled(true);
			tesWebSettings.setDomStorageEnabled(true); // 支持HTML5
			
			// Every link is loaded in this same WebView: the URL is loaded here and true is
			// returned, so navigation never leaves the app.
			webTest.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// TODO 加载指定url
					KJLoger.log("shouldOverrideUrlLoading:", "intercept url="+url);
					view.loadUrl(url);
					return true;
				}

				/* 
				 * 处理证书认证
				 */
				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					// Any certificate error cancels the load, so the page stops rather than
					// continuing.
					handler.cancel();
				}
			});
			
			webTest.setWebChromeClient(new WebChromeClient() {
				
				@Override
				public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
					KJLoger.log("onJsAlert", "onJsAlert " + message);
					// JavaScript alerts appear as a short toast, and confirm() is called at once
					// so the script continues without a dialog.
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					result.confirm();	
					return true;
				}
				
				@Override
				public void onExceededDatabaseQuota(String url, String databaseIdentifier,
											long quota, long estimatedDatabaseSize,
											long totalQuota, WebStorage.QuotaUpdater quotaUpdater){
					// Grants twice the estimated size. For example, an estimate of 5 MB yields a
					// 10 MB quota.
					quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
				}
				
			});
			
			// This local settings object shadows the field, which in this mode is never set by
			// initData.
			SharedPreferences settings = TestActivity.this.getSharedPreferences("setting", Context.MODE_PRIVATE);
			String username = settings.getString("username", null);
			// With no stored username, nothing is loaded and both views keep their layout
			// visibility.
			if (!StringUtils.isEmpty(username)){
				String host = settings.getString("host",null);
				String actionUrl;
				// The stored host selects one of three exam servers, and the username is appended
				// as the ucode parameter.
				if ("203.0.113.179".equals(host)){
					actionUrl = "http://203.0.113.1:7002/exam/web/resource/swp/modile/exam/index.html?ucode="+username;
				} else {
					if ("portal-trial.example".equals(host)){
						actionUrl = "http://quiz-trial.example/demoexam/web/resource/swp/modile/exam/index.html?ucode="+username;
					}
					else {
						actionUrl = "https://quiz.example/exam/web/resource/swp/modile/exam/index.html?ucode="+username;
					}
				}
				
				webTest.loadUrl(actionUrl);
				// The web view replaces the list layout, which is hidden.
				webTest.setVisibility(View.VISIBLE);
				rootLayout.setVisibility(View.GONE);
			}
		} else {
			tPullRefreshTestsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					initTestData();
				}
			});
			// The inner ListView must be fetched before initTestData, because its onFinish calls
			// reFlushTestList, which sets the adapter on it.
			tTestsListView = tPullRefreshTestsListView.getRefreshableView();
			tTestsListView.setOnItemClickListener(new ItemClickListener());
			initTestData();
			String tTitle;
			// The title shown is the function name looked up for code "02", with the current title
			// text passed in.
			tTitle = Util.getFunctionNameByCode("02", iTopTitle.getText().toString());
			iTopTitle.setText(tTitle);
			webTest.setVisibility(View.GONE);
			rootLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the list each time the screen comes to the foreground. In the web mode this call
		// does nothing because initTestData checks the same flag.
		initTestData();
	}

	@Override
	public void initData() {
		super.initData();
		if (!Util.isCNPC){
			HttpConfig config = new HttpConfig();
			// Delayed caching is switched off for this list's client.
			config.useDelayCache = false;
			kjh = new KJHttp(config);
			
			settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
			ck = settings.getString("ck", null);
			protocol_host = settings.getString("protocol_host", null);
		}
	}
	
    /**
     * 
     * @name			initTestData
     * @description		初始化考试数据
     */
    private void initTestData(){
		if (!Util.isCNPC){
	        //请求服务器
			HttpParams params = new HttpParams();
			params.putHeaders("ck", ck);
			String serviceUrlString = getResources().getString(R.string.test_service_url);
			// ck is sent both as a request header and as a query parameter.
			String postUrl = protocol_host + serviceUrlString + "?ck=" + ck; 
			kjh.jsonPost(postUrl, params, false, new HttpCallBack() {
				@Override
				public void onSuccess(Map<String, String> headers, byte[] t) {
					super.onSuccess(headers, t);
					KJLoger.debug("===" + (headers.get("Set-Cookie") != null));
					// Stored on every successful response, so it always reflects the most recent
					// list request.
					cookie = headers.get("Set-Cookie");
					String tStrData = new String(t);
					// An empty body shows two messages: the empty-server-reply toast and the
					// no-data notice.
					if (Util.isEmpty(tStrData)) {
						Toast.makeText(getApplicationContext(),R.string.server_callback_none, Toast.LENGTH_SHORT).show();
						toastNodata(TestActivity.this.getResources().getString(R.string.test_nodata));
					} else {
						try {
							JSONObject obj = EscapeUnescapeHelper.parseJSONObject(tStrData);
							// Only status 1 counts as success, and a missing status defaults to 0.
							// In the failure branch, getString("msg") throws if "msg" is absent,
							// and the catch below handles that.
							if (obj.optInt("status", 0) == 1) {// 成功
								JSONArray testsDataArray = obj.getJSONArray("data");
								parseTestsJson(testsDataArray);
							} else {
								// 测评函数执行失败
								String tMsg = obj.getString("msg");
								// The list is emptied so that onFinish redraws an empty list.
								testsList = new ArrayList<Test>();
								Toast.makeText(getApplicationContext(), tMsg, Toast.LENGTH_SHORT).show();
								toastNodata(TestActivity.this.getResources().getString(R.string.test_nodata));
							}
						} catch (JSONException e) {
							// A parse error leaves testsList as it was, so onFinish redraws the
							// previous items.
							KJLoger.log("JSONException:", e.toString());
							toastNodata(TestActivity.this.getResources().getString(R.string.test_nodata));
						}
					}	
				}

				@Override
				public void onFailure(int errorNo, String strMsg) {
					super.onFailure(errorNo, strMsg);
					Toast.makeText(getApplicationContext(),R.string.network_error, Toast.LENGTH_SHORT).show();
					KJLoger.debug(errorNo + ":" + strMsg);
				}

				@Override
				public void onFinish() {
					// onFinish follows both success and failure, so the adapter is rebuilt and the
					// refresh spinner stops either way. After a network failure, the old list is
					// drawn again.
					super.onFinish();
					// 刷新考试列表
					reFlushTestList();
					tPullRefreshTestsListView.onRefreshComplete();
				}
			});
		}
	}
    
	
	/**
	 * 
	 * @name			openTest
	 * @description		限制开始考试
	 * @param test
	 */
	private void openTest(Test test) {
		String testUrl = test.getUrl();
		String pkid = test.getPkid();
		if (testUrl==null || testUrl.length()==0){
			// Without a URL from the server, one is built from the test_url resource followed by
			// the pkid and ck. No timestamp is added in this case.
			testUrl = protocol_host + getResources().getString(R.string.test_url) + pkid + "&ck=" + ck;
		} else {
			// The current millisecond time is appended as r, which makes each opened URL distinct.
			// The separator depends on whether a '?' appears after position 0. For example,
			// "a.html" becomes "a.html?ck=K&r=123", and "a.html?x=1" becomes
			// "a.html?x=1&ck=K&r=123".
			long random = Calendar.getInstance().getTimeInMillis();
			if (testUrl.indexOf("?") > 0){
				testUrl += "&ck="+ck+"&r="+random;
			} else {
				testUrl += "?ck="+ck+"&r="+random;
			}
		}
		// 打开 考试页面
		Intent it = new Intent(getBaseContext(), WebViewActivity.class);
		it.putExtra("action_url1", testUrl);
		it.putExtra("backText", "测评");
		it.putExtra("desc", test.getTitle());
		it.putExtra("cookie", cookie);
		it.putExtra("hideBackTitle", true);
		KJLoger.log("action_url1:", testUrl);
		startActivity(it);
	}

    /**
     * 
     * @name			reFlushTestList
     * @description		刷新考试列表
     */
    private void reFlushTestList(){
    	// A fresh adapter is built around whichever list testsList refers to now. An older adapter
    	// would still point at a list that parseTestsJson has since replaced.
    	tAdapter = new TestAdapter(getBaseContext(),testsList);
		tTestsListView.setAdapter(tAdapter);
		tAdapter.notifyDataSetChanged();
    }
    
	/**
	 * 
	 * @name			parseTestsJson
	 * @description		解释json文本为考试列表
	 * @param dataJSONArray
	 * @return 考试列表
	 */
	private List parseTestsJson(JSONArray dataJSONArray) {
		// Each element is parsed on its own. An element that is not a JSON object throws, gets
		// logged and is skipped, and the loop goes on with the rest.
		testsList = new ArrayList<Test>();
		for (int i = 0; i < dataJSONArray.length(); i++) {
			Test test = new Test();
			try {
				JSONObject obj = dataJSONArray.getJSONObject(i);
				test.setPkid(obj.optString("pkid"));
				test.setArrange_status(obj.optString("arrange_status"));
				
				test.setTitle(obj.optString("title"));
				test.setPublishsocre_time(obj.optString("publishsocre_time"));
				test.setExam_type(obj.optString("exam_type"));
				test.setStart_time(obj.optString("start_time"));
				test.setEnd_time(obj.optString("end_time"));
				test.setExam_length(obj.optString("exam_length"));
				test.setIslock(obj.optString("islock"));
				test.setStatus(obj.optString("status"));
				test.setSum_score(obj.optString("sum_score"));
				test.setPass_score(obj.optString("pass_score"));
				test.setQues_number(obj.optString("ques_number"));
				
				test.setScore(obj.optString("score"));
				test.setApp_status(obj.optString("app_status"));
				
				test.setUrl(obj.optString("url"));
				// Only the integer 1 means true, so a missing or non-numeric value gives false.
				test.setNeedimg(obj.optInt("needimg")==1);
				test.setIsimgok(obj.optInt("isimgok")==1);
				testsList.add(test);
			} catch (JSONException e) {
				KJLoger.log("parseTestsJson JSONException ", e.toString());
			}
		}
		// An empty result shows the no-data notice, and any other result clears it.
		if (testsList.size() == 0) {
			// 提示数据为空
			toastNodata(getResources().getString(R.string.test_nodata));
		} else {
			this.clearNodataToast();
		}
		return testsList;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

        // 任意最外层的activity，如main的tab下的activity，点击后退警告提示
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && KeyEvent.KEYCODE_BACK == keyCode) {
            long currentTime = System.currentTimeMillis();
            // For example, presses at 5000 ms and 6500 ms differ by 1500, which is under 2000, so
            // the second press sends the user home instead of finishing this activity. A gap of
            // 2000 or more shows the message again and restarts the window.
            if ((currentTime - touchTime) >= waitTime) {
                Toast.makeText(getApplicationContext(),R.string.exit_msg,Toast.LENGTH_SHORT).show();
                touchTime = currentTime;
            } else{
				SystemTool.goHome(TestActivity.this);
            }
            handled = true;
        } else {
        	// Every key other than a back key-down goes to the default handling.
        	handled = super.onKeyDown(keyCode, event);
        }
    	
		return handled;
	}
	
	@Override
	protected int getRootNodeResourceId() {
		return R.id.root_layout;
	}

	
	private class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The index is kept in a field because doSetPhoto needs it after the camera activity
			// returns.
			selectedIndex = position - 1; // position 包含了TopView，所以需要减1
			Test test = testsList.get(selectedIndex);
			// A test that needs a photo not yet uploaded first shows a dialog, and its button
			// starts the camera through OnPhotoButtonClickListener. Any other test opens straight
			// away.
			if (test.isNeedimg() && !test.isImgok()){
				// TODO 弹出选择对话框
				OnPhotoButtonClickListener onPhotoButtonClickListener = new OnPhotoButtonClickListener();
				ViewInject.create().getExitDialog(TestActivity.this, view.getResources().getString(R.string.test_need_img), onPhotoButtonClickListener);
				
			} else {
				openTest(test);
			}
		}
	}
	
	/**
	 * Stays -1 until an item is tapped. doSetPhoto reads it to find the test the photo belongs to.
	 */
	private int selectedIndex = -1;
	
	/**
	 * Both the dialog and view click callbacks start the camera, and the button index passed to
	 * the dialog callback is ignored.
	 */
	class OnPhotoButtonClickListener implements DialogInterface.OnClickListener, View.OnClickListener{
				
		@Override
		public void onClick(DialogInterface dialog, int which) {
			takePhoto();
		}

		@Override
		public void onClick(View v) {
			takePhoto();
		}
		
	} 
	
	 /**
     * 上传拍摄的照片
     * @param requestCode
     * @param intent
     */
    private void doSetPhoto(int requestCode,Intent intent){
    	InputStream is = null;
    	// The image is read from the file that takePhoto told the camera to write to, not from the
    	// returned intent.
    	String picPath = this.photoUri.getPath();
    	// Only paths ending in .png or .jpg, in any letter case, are accepted as images.
    	if (picPath != null 
    			&& (picPath.toLowerCase().endsWith(".png") || picPath.toLowerCase().endsWith(".jpg"))
    			){
    		BitmapFactory.decodeFile(picPath); // 参数parm：位图的路径
    		try {
				is = new FileInputStream(picPath);
			} catch (FileNotFoundException e) {
				Toast.makeText(this, getResources().getString(R.string.wrong_image), Toast.LENGTH_LONG).show();
				return;
			}
    	} else {
	    	Toast.makeText(this, getResources().getString(R.string.wrong_image), Toast.LENGTH_LONG).show();
    	}
    	// The upload uses a random UUID name with a .jpg ending, whatever the local file is
    	// called.
    	final String fileName = UUID.randomUUID().toString() + ".jpg";
    	
    	
    	// ck is read again from preferences here, shadowing the field.
    	SharedPreferences settings = this.getSharedPreferences("setting", Context.MODE_PRIVATE);
    	String ck = settings.getString("ck", null);
    	
    	// The test is taken from the current list at the stored index and held as final, so the
    	// callback updates and opens that same object.
    	final Test test = testsList.get(selectedIndex);
    	// The upload URL ties the photo to the test through its pkid, sent as pk_arrange.
    	String actionUrl = protocol_host + "/delearn/picupload.uploadStudentImg.f" + "?ct=android" + "&ck=" + ck + "&pk_arrange=" + test.getPkid();
    	
    	Toast.makeText(this, getResources().getString(R.string.uploading_pic), Toast.LENGTH_LONG).show();
    	
    	final Activity activity = this;
    	
    	// The listener is registered on the shared PhotoUploadUtil instance before uploadFile is
    	// called. The done callback switches to the UI thread before showing toasts or starting an
    	// activity.
    	PhotoUploadUtil.getInstance().setOnUploadProcessListener(new PhotoUploadUtil.OnUploadProcessListener() {  
            @Override  
            public void onUploadProcess(int uploadSize) { //不使用  
            }

            @Override  
            public void onUploadDone(final int responseCode, final String message) {
    			activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
		                // A response code of 1 means success. Marking isimgok on the captured test lets
		                // the next tap open it directly; a refresh meanwhile may have replaced the list.
		                if(responseCode == 1) {
		    				Toast.makeText(activity, getResources().getString(R.string.pic_uploaded), Toast.LENGTH_LONG).show();
		    				test.setIsimgok(true);
		    				openTest(test);
		    			} else {
		    				String errorMsg = getResources().getString(R.string.upload_failed);
		    				if (message!=null&&message.length()>0){
		    					errorMsg += "原因："+ message;
		    				}
		    				Toast.makeText(activity, errorMsg , Toast.LENGTH_LONG).show();
		    				// Failed uploads are also reported to the crash manager as a caught
		    				// exception carrying the message.
		    				PgyCrashManager.reportCaughtException(TestActivity.this, new Exception(errorMsg));
		    			}
					}
				});
            }

            @Override  
            public void initUpload(int fileSize) {  
            }  
          });
    	PhotoUploadUtil.getInstance().uploadFile(is, fileName, "image", actionUrl, null);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result triggers the upload, so a cancelled capture does nothing. The
		// request code is not checked.
		if (resultCode == Activity.RESULT_OK) {
			doSetPhoto(requestCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
    
    /**
     * 启动拍照
     */
    private Uri photoUri;
    private void takePhoto(){
    			// The camera is started only when external storage is mounted. Otherwise a message
    			// asks the user to check the SD card.
    			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    				Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
    				// 保存
    				Date date = new Date(System.currentTimeMillis());
    				// Names the photo "IMG_" followed by the date and time down to the second,
    				// plus ".jpg".
    				SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
    				String cureentDateTime = format.format(date);
    				String photoFileName = cureentDateTime + ".jpg";
    				String existDirPath = Util.getAlbumsPath();
    				String photoPath = existDirPath + "/" + photoFileName;
    				
    				File photoFile = new File (photoPath);
    				File CaptureDir = new File (existDirPath); 
    				// The albums folder is created if it is missing. If that fails, the method
    				// stops and photoUri keeps its earlier value.
    				if (!CaptureDir.exists() && !CaptureDir.mkdirs()){
    						Log.e("MyAccountActivity", "cannot create " + existDirPath);
    						Toast.makeText(this, getResources().getString(R.string.cannot_save_image), Toast.LENGTH_LONG).show();
    						return;
    				}
    				// The URI is kept in a field because doSetPhoto needs the path after the
    				// camera returns, and EXTRA_OUTPUT tells the camera to write the image there.
    				photoUri = Uri.fromFile(photoFile);	
    			    //put是为了保证所拍摄的照片可以传入到其他的应用
    				intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, photoUri);
    				// The capture is started with request code 1.
    				startActivityForResult(intent, 1);
    			}
    			else{
    				Toast.makeText(this, getResources().getString(R.string.confirm_sd), Toast.LENGTH_LONG).show();
    			}
    }
}
