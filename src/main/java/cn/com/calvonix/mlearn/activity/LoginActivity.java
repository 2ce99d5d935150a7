/*
 * Collects a user name and password, posts them to the login URL built from the host, and on
 * success stores ck and the user name in the "setting" preferences before switching to
 * MainTabActivity. initWidget resolves the host once: it uses the default when none is stored and
 * adds the protocol prefix when it is missing. The result is kept in a field that doLogin also
 * writes back as protocol_host. Login starts from the button or from the enter key, and a second
 * back press within two seconds sends the app home.
 */
package cn.com.calvonix.mlearn.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.receiver.NotificationManager;
import cn.com.calvonix.mlearn.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * 登录界面
 */
public class LoginActivity extends KJActivity {

	@BindView(id = R.id.username)
	private EditText lUsername;

	@BindView(id = R.id.password)
	private EditText lPassword;

	@BindView(click = true, id = R.id.loginBut)
	private Button lButton;

	@BindView(click = true, id = R.id.loginSetting)
	private Button lSetting;

	@BindView(id = R.id.logoImageView)
	private ImageView lLogoImageView;

	@BindView(id = R.id.loginLinear)
	private LinearLayout loginLinear;

	/**
	 * Window for the double-back exit, in milliseconds; touchTime holds the time of the last back
	 * press that showed the hint.
	 */
	private long waitTime = 2000;
	private long touchTime = 0;

	private String host;

	ProgressDialog dialog;

	@Override
	public void setRootView() {
		setContentView(R.layout.login_layout);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		// 设置logo尺寸
		ViewGroup.LayoutParams para = lLogoImageView.getLayoutParams();
		// Fixed size in pixels, applied whatever the screen density.
		para.height = 300;
		para.width = 370;
		lLogoImageView.setLayoutParams(para);
		// 首先隐藏键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		host = settings.getString("host", null);
		String userName = settings.getString("username", null);
		// An empty stored host is replaced by the default string and persisted under "host".
		if (Util.isEmpty(host)) {
			host = getResources().getString(R.string.defult_host); // 默认值
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("host", host);
			editor.commit();
		}
		// The check ignores case and matches both http and https. A host such as myhost gets the
		// default protocol prefixed only in this field; the stored "host" keeps no prefix.
		if (!host.toLowerCase().startsWith("http".toLowerCase())) {
			host = getResources().getString(R.string.defult_protocol) + host;
		}
		if (userName != null) {
			lUsername.setText(userName);
		}
		// 设置touch处理器，当点击空白处时，隐藏键盘
		loginLinear.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// If no view has focus, getCurrentFocus() returns null and the exception is
				// swallowed; the touch is still consumed, since result stays true.
				boolean result = true;
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (imm != null) {
						result = imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(),
								0);
					}
				} catch (Exception e) {
				}
				return result;
			}
		});
		// 设置监听，当点击软键盘的回车后执行登录
		lPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the enter key, reported as IME_NULL, starts login. Unlike the button path,
				// the keyboard is not hidden first, and returning false leaves the editor's
				// default handling in place.
				if (actionId == EditorInfo.IME_NULL) {
					// 获取用户名和密码
					String usernameT = lUsername.getText().toString();
					String passwordT = lPassword.getText().toString();
					if (Util.isEmpty(usernameT)) {
						Toast.makeText(getApplicationContext(), R.string.username_none, Toast.LENGTH_SHORT).show();
					} else {
						doLogin(usernameT, passwordT);
					}
				}
				return false;
			}
		});
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v.getId() == R.id.loginBut) {
			// 获取用户名和密码
			String usernameT = lUsername.getText().toString();
			String passwordT = lPassword.getText().toString();
			if (Util.isEmpty(usernameT)) {
				Toast.makeText(getApplicationContext(), R.string.username_none, Toast.LENGTH_SHORT).show();
			} else {
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Throws when nothing has focus; the error is only logged and login still
					// proceeds.
					imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {
					KJLoger.log("Exception:", e.toString());
				}
				doLogin(usernameT, passwordT);
			}
		} else if (v.getId() == R.id.loginSetting) {
			showActivity(this, SettingActivity.class);
		}
	}

	private void doLogin(String usernameT, String passwordT) {
		// Kept in a field so the callbacks can dismiss it. The success path dismisses it before
		// switching screens, and onFinish dismisses it again inside a try so a repeated dismiss is
		// ignored.
		dialog = ViewInject.getprogress(this, "正在登录请稍候", false);
		KJHttp kjh = new KJHttp();
		// 参数
		HttpParams params = new HttpParams();
		// Credentials are sent as request headers.
		params.putHeaders("username", usernameT);
		params.putHeaders("password", passwordT);
		// 设置SharedPreferences
		SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Saved before the request is sent, so it holds the last host tried even if login fails;
		// FolderDetailActivity builds its service URLs from it.
		editor.putString("protocol_host", host);
		editor.commit();
		String url = host + getResources().getString(R.string.login_url);
		final Context activity = this;
		kjh.jsonPost(url, params, false, new HttpCallBack() {
			@Override
			public void onSuccess(String resultStr) {
				KJLoger.log("LoginActivity", "login response received");
				if (Util.isEmpty(resultStr)) {
					Toast.makeText(getApplicationContext(), R.string.server_callback_none, Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject obj = new JSONObject(resultStr);
						int status = obj.optInt("status", 0);
						// A status of 0 or a missing status shows the server msg; any other value
						// counts as success. A missing msg or data.ck throws JSONException and
						// shows the empty-reply message.
						if (status == 0) {
							String msg = obj.getString("msg");
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						} else {
							String ck = obj.getJSONObject("data").getString("ck");
							SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							// 存储ck
							editor.putString("ck", ck);
							// The field is read again here, so whatever it holds when the reply
							// arrives is what gets saved.
							editor.putString("username", lUsername.getText().toString());
							editor.commit();
							// 注册jpush别名
							NotificationManager.regJPushAlias(activity, true);
							dialog.dismiss();
							skipActivity(LoginActivity.this, MainTabActivity.class);
							KJLoger.log("LoginActivity", "login success");

						}
					} catch (JSONException e) {
						Toast.makeText(getApplicationContext(), R.string.server_callback_none, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				// Every failure code gets the same network message; the code and text go only to
				// the debug log.
				Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
				KJLoger.debug(errorNo + ":" + strMsg);
			}

			@Override
			public void onFinish() {
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Example: touchTime starts at 0, so the first press at time T shows the hint and sets
		// touchTime to T. A press at T+1500 is under 2000 and goes home; one at T+2500 shows the
		// hint again. The back key-down is consumed here, and super.onKeyDown is not called for
		// it.
		if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
			long currentTime = System.currentTimeMillis();
			if ((currentTime - touchTime) >= waitTime) {
				Toast.makeText(getApplicationContext(), R.string.exit_msg, Toast.LENGTH_SHORT).show();
				touchTime = currentTime;
			} else {
				SystemTool.goHome(this);
			}
		} else {
			// Every key other than a back ACTION_DOWN goes to the default handling.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
