/*
 * Collects a suggestion from the user and posts it, with device details, to the server at
 * protocol_host. initWidget reads ck and protocol_host from the "setting" preferences. subSuggest
 * later sends ck as a header and uses protocol_host as the URL base. The submit button hides the
 * keyboard and calls subSuggest, which rejects empty text, builds a JSON body from the text plus
 * Build and CPU details, and posts it. A response with status 1 shows a success toast and closes
 * the screen two seconds later.
 */
package cn.com.calvonix.mlearn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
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
import org.kymjs.kjframe.utils.SystemTool;

public class SuggestActivity extends AbstractActivity {
	private String protocol_host;
	private String ck;
	private SharedPreferences settings;
	
	@BindView(id = R.id.suggestEdit)
	private EditText suggestEdit;
	@BindView(click = true, id = R.id.subSuggestBtn)
	private Button subSuggestBtn;
	@BindView(click = true, id = R.id.btnBack)
	private Button suBtnBack;
	@BindView(id = R.id.contentSV)
	private ScrollView suContentSV;

	@Override
	public void setRootView() {
		setContentView(R.layout.suggest_layout);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		
		settings = getSharedPreferences("setting",Activity.MODE_PRIVATE);
		ck = settings.getString("ck", null);
		protocol_host = settings.getString("protocol_host", null);

		// Touching the scroll view hides the soft keyboard. The listener returns the result of
		// that hide call.
		suContentSV.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				return imm.hideSoftInputFromWindow(SuggestActivity.this.getCurrentFocus()
						.getWindowToken(), 0);
			}
		});
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if(v.getId()==R.id.subSuggestBtn){		    
			InputMethodManager imm = (InputMethodManager)getSystemService(
					Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			subSuggest();
		} else if (v.getId() == R.id.btnBack) {
			finish();
		}
	}

	public void subSuggest() {
		String suggest = suggestEdit.getText().toString();
		String androidVersion = SystemTool.getSystemVersion();
        String osVersion = Build.DISPLAY;
        String model = Build.MODEL;
        String device_type = "android:"+model;
        String cpuInfo = getCPUInfo();

        // A bracketed list of Build fields, such as "[BOARD:...,TYPE:user]". It is appended to the
        // user's text, so the server receives it inside the suggest field.
        String buidInfo = "[BOARD:"+Build.BOARD
        		+",BOOTLOADER:"+Build.BOOTLOADER
        		+ ",BRAND:" + Build.BRAND
        		+ ",DEVICE:" + Build.DEVICE
        		+ ",DISPLAY:" + Build.DISPLAY
        		+ ",FINGERPRINT:" + Build.FINGERPRINT
        		+ ",HARDWARE:" + Build.HARDWARE
        		+ ",HOST:" + Build.HOST
        		+ ",ID:" + Build.ID
        		+ ",MANUFACTURER:" + Build.MANUFACTURER
        		+ ",MODEL:" + Build.MODEL
        		+ ",PRODUCT:" + Build.PRODUCT
        		+ ",RADIO:"+ Build.RADIO
        		+ ",SERIAL:"+ Build.SERIAL
        		+ ",TAGS:"+ Build.TAGS
        		+ ",TYPE:"+ Build.TYPE+"]";
        
        // the user's own text decides whether there is anything to send
        boolean suggestEmpty = Util.isEmpty(suggest);
        suggest = suggest + buidInfo;

		if (suggestEmpty) {
			ViewInject.toast(this, getResources().getString(
					R.string.suggestEmptyError));
		} else {

			KJHttp kjh = new KJHttp();
			HttpParams params = new HttpParams();
			// ck and the suggest_service resource travel as the ck and svc headers, while the JSON
			// body is posted to the service_url endpoint.
			params.putHeaders("ck", ck);
			String svcString = getResources().getString(
					R.string.suggest_service);
			params.putHeaders("svc", svcString);
			JSONObject obj = new JSONObject();

			// ref1 to ref3 carry the CPU ABI text, the Build.DISPLAY string and the system
			// version, in that order.
			try {
				obj.put("suggest", suggest);
				obj.put("device_type", device_type);
				obj.put("ref1", cpuInfo);
				obj.put("ref2", osVersion);
				obj.put("ref3", androidVersion);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			params.putJsonParams(obj.toString());

			kjh.jsonPost(protocol_host
					+ getResources().getString(R.string.service_url), params,
					new HttpCallBack() {

						@Override
						public void onSuccess(String resultStr) {
							super.onSuccess(resultStr);
							// An empty response body is ignored without any toast.
							if (!Util.isEmpty(resultStr)) {
								try {
									JSONObject obj = EscapeUnescapeHelper
											.parseJSONObject(resultStr);

									// A missing status reads as 0, so only an explicit status of 1
									// counts as success.
									if (obj.optInt("status", 0) == 1) {
										ViewInject
												.toast(
														getApplicationContext(),
														getResources()
																.getString(
																		R.string.suggest_success));

										// Closes the screen 2000 ms later, after the success toast
										// has been shown.
										new Handler().postDelayed(
												new Runnable() {
													public void run() {
														SuggestActivity.this
																.finish();
													}
												}, 2000);
									} else {
										// getString throws if msg is absent. The catch below then
										// only logs the error and shows nothing.
										ViewInject.toast(
												getApplicationContext(),
												"error:"
														+ obj.getString("msg"));
									}
								} catch (JSONException e) {
									KJLoger.log("subSuggest", e.toString());
								}
							}
						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
							super.onFailure(errorNo, strMsg);
							
							// errorNo -1 shows the generic network_error message. Any other code
							// is shown as "code:message", for example "500:Internal Server Error".
							if ( errorNo == -1 ) {
								Toast
										.makeText(
												getApplicationContext(),
												R.string.network_error,
												Toast.LENGTH_SHORT).show();
							} else {
								Toast
										.makeText(
												getApplicationContext(),
												errorNo + ":" + strMsg,
												Toast.LENGTH_SHORT).show();
							}
						}
					});
		}

		
	}
	
	private String getCPUInfo() {
		String CPU_ABI = android.os.Build.CPU_ABI.toLowerCase();
		String CPU_ABI2 = "";
		// CPU_ABI2 is read by reflection only on SDK 8 and later. Below that it stays empty,
		// giving for example "CPU_ABI:armeabi,CPU_ABI2: ".
		if( android.os.Build.VERSION.SDK_INT >= 8 ){
		    try{
		        java.lang.reflect.Field field = android.os.Build.class.getDeclaredField("CPU_ABI2");
		        CPU_ABI2 =(String)field.get(null);
		        CPU_ABI2 = CPU_ABI2.toLowerCase();
		    }catch(Exception e){
		        // On any reflection failure, the exception message replaces the whole result,
		        // without the CPU_ABI label.
		        return e.getMessage();
		    }
		}
		// Both ABIs are lowercased, and a space follows the second colon, for example
		// "CPU_ABI:armeabi-v7a,CPU_ABI2: armeabi".
		return "CPU_ABI:"+CPU_ABI+",CPU_ABI2: "+CPU_ABI2;
	}

}
