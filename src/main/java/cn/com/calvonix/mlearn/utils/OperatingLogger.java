/*
 * Sends user operation records to the server's saveUserOperatingLog function and keeps a session
 * id across them. All state is static: the session id, the time of the last onResume or onPause,
 * and a lazily built KJHttp, client version string and device id. onResume renews the session when
 * none exists or more than TIME_OUT ms have passed since the last operation, then logs with
 * from_time. onPause logs with to_time. Each record is posted as JSON and the reply is ignored.
 */
package cn.com.calvonix.mlearn.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import cn.com.calvonix.mlearn.R;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

public class OperatingLogger {

	public static final String FUNC_CODE_LOGIN              = "00"; /* 用户登录 */
    
    /**
     * Two-digit year, month, day, hour, minute and second, then milliseconds, followed by the
     * second argument zero-padded to four digits.
     */
    private static final String KEY_FORMAT = "%1$ty%1$tm%1$td%1$tH%1$tM%1$tS%1$tL%2$04d";

	/**
	 * 30 seconds in milliseconds, compared in onResume against the gap since lastOperateTime.
	 */
	private static final int TIME_OUT = 30 * 1000; 

    private static String sessionId = null;
    private static KJHttp kjHttp = null;
    private static String client_version = null;
    private static String deviceId = null;
	private static Date lastOperateTime = null;

    private static String renewSessionId(Context context) {
        String theDeviceId = getDeviceId(context);
        // The value lies in 0..999, so the padded suffix runs from 0000 to 0999; for example, 42
        // adds "0042".
        int s = (int) (Math.random()*1000);
        sessionId = theDeviceId + String.format(KEY_FORMAT, Calendar.getInstance(), s);
        return sessionId;
    }

	public static void saveUserOperatingLog(Context context, String func_code, boolean need_from_time, boolean need_to_time) {
		saveUserOperatingLog(context, func_code, need_from_time, need_to_time, null, null, null ,null);
	}
	public static void saveUserOperatingLog(Context context, String func_code, boolean need_from_time, boolean need_to_time, String course_id, String episode_id, String func_name, String pdesc) {
        KJHttp theKJHttp = getKJHttp();
        SharedPreferences settings = context.getSharedPreferences("setting",Context.MODE_PRIVATE);
        String ck = settings.getString("ck", null);
        String protocol_host = settings.getString("protocol_host", null);
        StringBuffer svcUrl = new StringBuffer();
        // ck, svc, fn and ct travel in the query string, and ck and protocol_host are read from
        // preferences on every call.
        svcUrl.append(protocol_host).append(context.getResources().getString(R.string.service_url))
              .append("?ck=").append(ck)
              .append("&svc=net.dxtek.mlearn.service.FunctionService")
              .append("&fn=saveUserOperatingLog")
              .append("&ct=android");
        // Covers a log sent before any onResume has created a session.
        if(sessionId == null) {
            renewSessionId(context);
        }
        JSONObject paramsJSON = new JSONObject();
        HttpParams params = new HttpParams();
	    try {
	        paramsJSON.put("sessionid", sessionId);
	        paramsJSON.put("func_code", func_code);
	        paramsJSON.put("client_version", getClientVersion(context));
	        // from_time and to_time carry the literal "now" and are added only when requested; the
	        // optional ids and texts are left out when null.
	        if(need_from_time)
	            paramsJSON.put("from_time", "now");
	        if(need_to_time) {
	            paramsJSON.put("to_time",   "now");
	        }
	        if (course_id != null)
	            paramsJSON.put("course_id", course_id);
	        if (episode_id != null)
	        	paramsJSON.put("episode_id", episode_id);
	        if (func_name != null) {
	        	paramsJSON.put("func_name", func_name);
	        }
	        if (pdesc != null) {
	        	paramsJSON.put("pdesc", pdesc);
	        }
	    } catch (JSONException e) {
	        // On a JSON error, the record is still sent with the fields put so far.
	        KJLoger.exception(e);
	    }
		String paramsJSONStr = paramsJSON.toString();
	    params.putJsonParams(paramsJSONStr);

        // The empty callback ignores both success and failure; nothing is retried or cached.
        theKJHttp.jsonPost(svcUrl.toString(), params, false, new HttpCallBack() { });
    }

    public static void onResume(Context context, String funcCode) {
    	Date now = Calendar.getInstance().getTime();
    	// 超过超时时间未操作则重新生成会话id
    	if (sessionId == null || lastOperateTime == null || (now.getTime() - lastOperateTime.getTime()) > TIME_OUT) {
    		renewSessionId(context);
    	}
        saveUserOperatingLog(context, funcCode, true, false);
        // Set after logging, so the next onResume measures its gap from this call.
        lastOperateTime = now;
    }
    
    public static void onPause(Context context, String funcCode) {
        saveUserOperatingLog(context, funcCode, false, true);
        lastOperateTime = Calendar.getInstance().getTime();
    }
    
    private static KJHttp getKJHttp() {
        KJHttp theKJHttp;
        if (kjHttp != null)
            theKJHttp = kjHttp;
        else {
            HttpConfig config = new HttpConfig();
            // Built once with cacheTime 60*24*7 = 10080 and reused by every later log.
            config.cacheTime = 60 * 24 * 7;
            kjHttp = new KJHttp(config);
            theKJHttp = kjHttp;
        };
        return theKJHttp;
    }
    
    private static String getClientVersion(Context context) {
        String theClientVersion;
        if (client_version != null)
            theClientVersion = client_version;
        else {
            String versionName = SystemTool.getAppVersionName(context);
            String versionCode = "" + SystemTool.getAppVersionCode(context);
            // Version name N and code C become "N [build:C]", computed once per process.
            client_version = versionName + " [build:" + versionCode + "]";
            theClientVersion = client_version;
        }
        return theClientVersion;
    }

    private static String getDeviceId(Context context) {
        String theDeviceId;
        if (deviceId != null) theDeviceId = deviceId;
        else {
            // Read once and kept for the process. Only the last 10 characters are kept; a shorter
            // id is kept whole, and a device without telephony (no id) has an empty one.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
            deviceId = deviceId == null ? "" : deviceId.substring(Math.max(0, deviceId.length() - 10));
            theDeviceId = deviceId;
        }
        return theDeviceId;
    }
    
    public static void main(String[] argv) {
    }
    
}
