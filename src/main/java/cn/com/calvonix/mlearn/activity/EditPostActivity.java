/*
 * Composes a forum post, optionally tied to a topic, and submits it to the service endpoint.
 * initWidget loads ck and the host from the "setting" preferences and the course and topic ids
 * from the intent. It also caps the text at MAX_WORDS characters and keeps a live remaining count.
 * submitPost sends the text as a form POST behind a progress dialog. On status 1 it hands the raw
 * response back to the caller as result code 1 with a "result_json" extra and closes after one
 * second.
 */
package cn.com.calvonix.mlearn.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.utils.EscapeUnescapeHelper;
import cn.com.calvonix.mlearn.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

public class EditPostActivity extends AbstractActivity {

	@BindView(id = R.id.layoutContainer, click = false)
	private LinearLayout layoutContainer;

	@BindView(id = R.id.txtPost, click = false)
	private EditText txtPost;

	@BindView(id = R.id.labelWordUncount, click = false)
	private TextView labelWordUncount;

	@BindView(id = R.id.btnBack, click = true)
	private Button suBtnBack;

	@BindView(id = R.id.btnSave, click = true)
	private Button btnSave;

	/**
	 * Character limit enforced in afterTextChanged and shown as the remaining count.
	 */
	private final static int MAX_WORDS = 300;

	private SharedPreferences settings;
	private String protocol_host;
	/**
	 * Sent as the ck header on every submit; it is null if the preference was never saved.
	 */
	private String ck;
	private String courseId;
	/**
	 * Optional; it is sent as topic_id only when non-empty.
	 */
	private String topicId;
	/**
	 * Created on each submit; onDestroy dismisses it if the activity closes during a request.
	 */
	private ProgressDialog loading_dialog;

	@Override
	public void setRootView() {
		setContentView(R.layout.edit_post_layout);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		ck = settings.getString("ck", null);
		protocol_host = settings.getString("protocol_host", null);
		courseId = getIntent().getStringExtra("course_id");
		topicId = getIntent().getStringExtra("topic_id");

		// Touching the background hides the soft keyboard, and the hide call's result is returned
		// as the listener's consumed flag.
		layoutContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				/****** 收键盘 ********/
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				return imm.hideSoftInputFromWindow(view
						.getWindowToken(), 0);
			}
		});

		txtPost.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// With 280 characters typed, remain is 20. Text past 300 is cut off, so the field
				// stays editable and remain ends at 0.
				int remain = MAX_WORDS - txtPost.getText().toString().length();
				labelWordUncount.setText(Integer.toString(remain));
				if (remain < 0) {
					// Deleting the tail fires afterTextChanged again, which recomputes the count
					// for the trimmed text.
					s.delete(MAX_WORDS, s.length());
				}
			}
		});
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v.getId() == R.id.btnSave) {
			/********** 收键盘 ***********/
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			submitPost();
		} else if (v.getId() == R.id.btnBack) {
			this.finish();
		}
	}

	/**
	 * 提交评论.
	 */
	public void submitPost() {
		String post = txtPost.getText().toString();
		// Empty text is rejected with a toast, and no request is sent.
		if (Util.isEmpty(post)) {
			ViewInject.toast(this,
					getResources().getString(R.string.postEmptyError));
		} else {
			KJHttp kjh = new KJHttp();
			HttpParams params = new HttpParams();
			// The service and the function to call travel as headers, and the post fields travel
			// as form parameters.
			params.putHeaders("ck", ck);
			params.putHeaders("svc", "net.dxtek.mlearn.service.ForumService");
			params.putHeaders("fn", "doPost");

			params.put("content", post);
			params.put("course_id", courseId);
			// Paging values are fixed at page 1 with 10 items per page.
			params.put("pageIndex", 1);
			params.put("pageSize", 10);
			if (!StringUtils.isEmpty(topicId)) {
				params.put("topic_id", topicId);
			}
			loading_dialog = ViewInject.getprogress(EditPostActivity.this,
					"正在提交...", false);

			// The URL is the stored host followed by the service_url string resource.
			kjh.post(protocol_host
					+ getResources().getString(R.string.service_url), params,
					new HttpCallBack() {
						@Override
						public void onSuccess(final String resultStr) {
							super.onSuccess(resultStr);
							// An empty response shows nothing; only the dialog is dismissed, in
							// onFinish.
							if (!Util.isEmpty(resultStr)) {
								try {
									JSONObject obj = EscapeUnescapeHelper
											.parseJSONObject(resultStr);
									// Only status 1 counts as success; a missing status reads as
									// 0, and the server's msg is shown instead.
									if (obj.optInt("status", 0) == 1) {
										ViewInject.toast(
												getApplicationContext(),
												getResources().getString(
														R.string.postOK));
										// Waits 1000 ms after the success toast before handing the
										// result back and closing.
										new Handler().postDelayed(
												new Runnable() {
													public void run() {
														Intent intent = getIntent();
														intent.putExtra("result_json", resultStr);
														// The caller receives result code 1 with the raw
														// response text under result_json.
														setResult(1, intent);
														finish();
													}
												}, 1000);
									} else {
										ViewInject.toast(getApplicationContext(),
												"error:" + obj.getString("msg"));
									}
								} catch (JSONException e) {
									KJLoger.log("subSuggest", e.toString());
									ViewInject.toast(getApplicationContext(), getResources().getString(R.string.server_callback_none));
								}
							}
						}

						@Override
						public void onFailure(int errorNo,
								String strMsg) {
							super.onFailure(errorNo, strMsg);
							// errorNo -1 shows the generic network error; any other code is shown
							// together with its message.
							if (errorNo == -1) {
								Toast.makeText(getApplicationContext(),
										R.string.network_error,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(),
										errorNo + ":" + strMsg,
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// Dismisses the progress dialog shown before the request started.
							loading_dialog.dismiss();
						}

					});
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loading_dialog != null)
			loading_dialog.dismiss();
	}
}
