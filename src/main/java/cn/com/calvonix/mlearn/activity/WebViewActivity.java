/*
 * Shows one web page, passed in through the launching intent, inside an embedded WebView, and
 * fills the title bar and back button from intent extras. initWidget first reads the extras. It
 * then calls initWebView to create the loading dialog and configure settings, installs the page
 * and browser clients, and optionally sets a cookie for the target URL, in that order. Only after
 * all that does it load the page, so the dialog exists before any client callback dismisses it.
 * Back navigation, from the button or the hardware key, walks the WebView history first; once that
 * history is empty it clears session cookies and closes the activity.
 */
package cn.com.calvonix.mlearn.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.utils.Util;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * 通用WebView
 * 
 * @packpath cn.com.calvonix.mlearn.activity
 * 
 */
public class WebViewActivity extends AbstractActivity {
	@BindView(id = R.id.webView)
	private WebView wWebView;

	/**
	 * Created in initWebView and dismissed when a page finishes, when loading fails, or when the
	 * user goes back; each of those paths needs initWebView to have run first.
	 */
	ProgressDialog dialog;

	@BindView(id = R.id.top_title)
	private TextView wTitle;

	@BindView(id = R.id.btnBack, click = true)
	private Button wBack;

	@BindView(id = R.id.webview_linear)
	private LinearLayout wWebview_linear;

	/**
	 * Cookie string from the intent; when it is not empty it is set for the start URL before the
	 * page loads.
	 */
	private String cookie = null;

	@Override
	public void setRootView() {
		setContentView(R.layout.webview_layout);
	}

	@Override
	public void initWidget() {
		super.initWidget();

		Intent wIntent = getIntent();

		/**
		 * 初始化action_url
		 */
		String url = wIntent.getStringExtra("action_url1");
		KJLoger.log("WebViewActivity url:", url);
		if (url.contains("/mLearn/download")) {
			if (!url.startsWith("http")) {
				url = "file:///" + url;
			}
		}
		/**
		 * 初始化desc
		 */
		String desc = wIntent.getStringExtra("desc");
		String backText = wIntent.getStringExtra("backText");
		  /**
         * 初始化cookie
         */
        cookie = wIntent.getStringExtra("cookie");
        
		if (backText != null) {
			wBack.setText(backText);
		}

		if (!Util.isEmpty(desc)) {
			wTitle.setText(desc);
		}

		// Checked after backText, so when true it blanks the button even if a back text was
		// supplied.
		boolean hideBackTitle = wIntent.getBooleanExtra("hideBackTitle", false);
		if (hideBackTitle) {
			wBack.setText("");
		}

		initWebView();

		/**
		 * 打开页面操作
		 * */
		wWebView.setWebViewClient(new WebViewClient() {

			public void onLoadResource(WebView view, String url) {
				KJLoger.log("onLoadResource:", "onLoadResource url=" + url);
				super.onLoadResource(view, url);
			}

			// Loads every link in this same WebView and reports it as handled, so navigation stays
			// inside the activity and builds the history that goBack walks.
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {
				KJLoger.log("shouldOverrideUrlLoading:", "intercept url=" + url);
				webview.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				String title = view.getTitle();
				KJLoger.log("onPageFinished:", "onPageFinished WebView title="
						+ title);
				dialog.dismiss();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG)
						.show();
			}
		});

		wWebView.setWebChromeClient(new WebChromeClient() {

			public void onGeolocationPermissionsShowPrompt(final String origin,
					final GeolocationPermissions.Callback callback) {
				// Geolocation is granted only when the user agrees. The false argument means the
				// grant is not remembered.
				ViewInject.create().getExitDialog(WebViewActivity.this, getString(R.string.location_ask, origin),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, true, false);
							}
						});
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			// Shows the alert text as a short toast instead of a dialog; confirming the result
			// lets the page's script continue, and returning true suppresses the default alert
			// dialog.
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				KJLoger.log("onJsAlert", "onJsAlert " + message);
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_SHORT).show();
				result.confirm();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue,
						result);
			}
		});
		
		
		  /*此处添加cookie*/
        if (!Util.isEmpty(cookie)) {
            // Session cookies are removed before the new cookie is set, and all of this happens
            // before loadUrl so the first request for the page can carry it.
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.setCookie(url, cookie);
            CookieSyncManager.getInstance().sync();
        }
        
		wWebView.loadUrl(url);

	}

	public void initWebView() {
		dialog = ViewInject.getprogress(WebViewActivity.this, "正在加载请稍候", true);
		WebSettings settings = wWebView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		KJLoger.log("WEBview",
				"----->" + SystemTool.checkNet(getApplicationContext()));

		// 设置WebView缓存模式
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// WebSettings.LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据
		// WebSettings.LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据
		// WebSettings.LOAD_NO_CACHE: 不使用缓存，只从网络获取数据
		// WebSettings.LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据

		settings.setDatabaseEnabled(true);
		// The database and application caches share one webcache folder under the app's private
		// files directory, while LOAD_NO_CACHE above makes pages come from the network.
		String cacheDirPath = getFilesDir().getAbsolutePath() + "/webcache";
		KJLoger.log("cacheDirPath:", "cacheDirPath=" + cacheDirPath);
		// 设置数据库缓存路径
		settings.setDatabasePath(cacheDirPath);
		// 设置Application Caches缓存目录
		settings.setAppCachePath(cacheDirPath);
		// 开启Application Cache功能
		settings.setAppCacheEnabled(true);
		// 开启 DOM Storage
		settings.setDomStorageEnabled(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Forwarding pause and resume lets the WebView pause and resume along with the activity.
		wWebView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		wWebView.onResume();
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.btnBack:
			goBack();
			break;
		default:
			break;
		}
	}

	/**
	 * Steps back through the page history while there is any; on the first page it clears session
	 * cookies, including one set from the intent, and finishes the activity.
	 */
	private void goBack() {
		dialog.dismiss();
		if (wWebView.canGoBack()) {
			wWebView.goBack();
		} else {
			CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
			CookieSyncManager.getInstance().sync();
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down of BACK is taken and consumed, so that key means page-back or close
		// rather than the default finish.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_BACK == keyCode) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The WebView is detached from its parent layout before it is destroyed.
		wWebview_linear.removeView(wWebView);
		wWebView.destroy();
		super.onDestroy();
	}

}
