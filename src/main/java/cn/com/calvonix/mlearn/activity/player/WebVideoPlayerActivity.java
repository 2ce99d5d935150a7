/*
 * Shows course video through a WebView page rather than a native player. onCreate inflates the
 * layout and applies the settings in initWebView. It then installs a client that logs resource and
 * page events and keeps navigation inside the view, and a chrome client that turns JavaScript
 * alerts into toasts, before loading a fixed page. The lifecycle methods pass pause, resume and
 * destroy on to the WebView. Position and duration are always reported as zero to the parent
 * activity.
 */
package cn.com.calvonix.mlearn.activity.player;

import android.os.Build;
import android.os.Bundle;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.utils.Util;

import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

public class WebVideoPlayerActivity extends AbstractVideoPlayerActivity {
	
	private WebView wWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player_webview);
		
		wWebView = (WebView) findViewById(R.id.webView);
		// Settings are applied before the clients and the URL are set, so the first load already
		// uses them.
		initWebView();
		
		getIntent().getStringExtra("remote_path");
		String localPath = getIntent().getStringExtra("local_path");
		
		if (!Util.isEmpty(localPath)) {
			
		}
		wWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onLoadResource(WebView view, String url) {
				KJLoger.log("onLoadResource:", "onLoadResource url=" + url);
				super.onLoadResource(view, url);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView webview,
					String url) {
				KJLoger.log("shouldOverrideUrlLoading:", "intercept url="
						+ url);
				// Loads each navigated URL in this same WebView; returning true tells WebView the
				// app handled it, so no external browser opens.
				webview.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// The page title is only logged.
				String title = view.getTitle();
				KJLoger.log("onPageFinished:", "onPageFinished WebView title=" + title);

			}
			 @Override
             public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                 Toast.makeText(WebVideoPlayerActivity.this.getApplicationContext(), "", Toast.LENGTH_LONG).show();
             }
		});
		wWebView.setWebChromeClient(new WebChromeClient(){
			
			
            // Shows the alert text as a short toast and confirms the result at once, so the page
            // script carries on without a dialog.
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            	KJLoger.log("onJsAlert", "onJsAlert " + message);
            	 Toast.makeText(WebVideoPlayerActivity.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            	 result.confirm();
                 return true;
            }  
            // Confirm and prompt dialogs keep the default WebView behaviour.
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

                return super.onJsConfirm(view, url, message, result);  
            }  
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
              
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
		
		  
	      String mVideoSource = "http://test.example/mlearn/test/videojs.html";
		wWebView.loadUrl(mVideoSource);  
	}
	
	@SuppressWarnings("deprecation")
	public void initWebView(){
		wWebView.getSettings().setUseWideViewPort(true);
		wWebView.getSettings().setLoadWithOverviewMode(true);
		wWebView.getSettings().setJavaScriptEnabled(true);  
		
		WebSettings webSettings = wWebView.getSettings();
		KJLoger.log("WEBview", "----->" + SystemTool.checkNet(getApplicationContext()));
		boolean isNetCon = SystemTool.checkNet(getApplicationContext());
		// Online, the cache is bypassed so the page is fetched fresh; offline, cached copies are
		// used when present, with the network as fallback.
		if(isNetCon){
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}else{
			//没网，则从本地获取，即离线加载
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		// Database, app cache and DOM storage let the page keep data locally between loads.
		wWebView.getSettings().setDatabaseEnabled(true);
	
		wWebView.getSettings().setAppCacheEnabled(true);
		wWebView.getSettings().setDomStorageEnabled(true); 
		
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// WebView.onPause exists only from API 11, so the call is version-checked.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			wWebView.onPause();
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		wWebView.onResume();
	}
	
	
	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity's own teardown runs.
		wWebView.destroy();
		super.onDestroy();
	}
	
	@Override
	protected int getCurrentPosition() {
		// Always zero, because this activity reads no playback position from the page.
		return 0;
	}
	
	@Override
	protected int getDuration() {
		return 0;
	}
	
}
