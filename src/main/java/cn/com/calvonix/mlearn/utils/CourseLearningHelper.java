/*
 * Reports course learning progress to the server and keeps failed reports for a later resend. ck
 * and protocol_host are read from the "setting" preferences once, in the constructor. Both methods
 * send them with the svc header taken from registration_service. updateProgress posts one record,
 * broadcasts the returned data when the reply has status 1, and on failure appends the record to
 * the "cache_progress" preference. syncCoursesStatus posts all cached records together and empties
 * the cache once that post succeeds.
 */
package cn.com.calvonix.mlearn.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.com.calvonix.mlearn.R;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.KJLoger;

public class CourseLearningHelper {
	
	private SharedPreferences settings;
	private String ck;
	private String protocol_host;
	private KJHttp kjh = new KJHttp();
	private Context content;
	
	public CourseLearningHelper(Context content){
		this.content = content;
		settings = content.getSharedPreferences("setting", Context.MODE_PRIVATE);
		ck = settings.getString("ck", null);
        protocol_host = settings.getString("protocol_host", null);
	}

	public void updateProgress(final Context context,
			final String course_id, final String episode_id, final Object progress,
			final int status) {
		HttpParams params = new HttpParams();
		params.putHeaders("ck", ck);
		String svcString = content.getResources().getString(
				R.string.registration_service);
		params.putHeaders("svc", svcString);
		params.putHeaders("fn", "closeCallback");

		final StringBuilder progressParameter = new StringBuilder();
		// For progress 50, course c1, episode e2 and status 1 this builds
		// {progress:"50",course_id:"c1",episode_id:"e2",status:"1"}. The same text is posted and,
		// on failure, cached.
		progressParameter.append("{progress:\"").append(progress.toString())
				.append("\",").append("course_id".toLowerCase()).append(":\"")
				.append(course_id).append("\",").append("episode_id".toLowerCase())
				.append(":\"").append(episode_id).append("\",").append("status".toLowerCase())
				.append(":\"").append(status).append("\"}");
		params.putJsonParams(progressParameter.toString());
		KJLoger.log("updateProgress:", progressParameter.toString());
		kjh.jsonPost(protocol_host
				+ content.getResources().getString(R.string.service_url), params,
				false, new HttpCallBack() {

					@Override
					public void onSuccess(String resultStr) {
						super.onSuccess(resultStr);
						if (!Util.isEmpty(resultStr)) {
							try {
								JSONObject obj = EscapeUnescapeHelper
										.parseJSONObject(resultStr);
								// A missing status counts as 0 and broadcasts nothing; a parse
								// error or a missing "data" field is only logged.
								int status = obj.optInt("status", 0);
								if (status == 1) {
									String progressInfo = obj.getString("data");
									Intent msgIntent = new Intent(
											"cn.com.calvonix.mlearn.COURSE_PREOGRESS_ACTION");
									msgIntent.putExtra("progressinfo",
											progressInfo);
									context.sendBroadcast(msgIntent);
								}
							} catch (Exception e) {
								KJLoger.log("folder_service  Exception:",
										e.toString());
							}
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						String cache_progress = settings.getString("cache_progress", "");
						// Cached records look like "{A},{B}," and are split only at commas right
						// after a closing brace, so commas inside a record stay. The empty piece
						// after the last comma is dropped by split. A record equal to one already
						// cached is not added again.
						String[] cacheArrays = cache_progress.split("(?<=}),");
						for(int i=0;i<cacheArrays.length;i++){
							if(cacheArrays[i].equals(progressParameter.toString())){
								return;
							}
						}
						StringBuilder sb = new StringBuilder(cache_progress);
						sb.append(progressParameter.toString()).append(",");
						settings.edit().putString("cache_progress", sb.toString()).commit();
					}

				});
	}
	
	public void syncCoursesStatus(){
		HttpParams params = new HttpParams();
		params.putHeaders("ck", ck);
		String svcString = content.getResources().getString(
				R.string.registration_service);
		params.putHeaders("svc", svcString);
		params.putHeaders("fn", "syncCoursesStatus");

		String cache_progress = settings.getString("cache_progress", "");
		if(!Util.isEmpty(cache_progress)){
			StringBuilder sb = new StringBuilder();
			// Drops the last comma and wraps the rest: "{A},{B}," is sent as {"data":[{A},{B}]}.
			sb.append("{\"data\":[").append(cache_progress.replaceAll(",$", "")).append("]}");
			params.putJsonParams(sb.toString());
			KJLoger.log("cache_progress:", cache_progress);
			kjh.jsonPost(protocol_host
					+ content.getResources().getString(R.string.service_url), params,
					false, new HttpCallBack() {
		
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							// Cleared only on success; after a failed sync the records stay for
							// the next call.
							settings.edit().putString("cache_progress", "").commit();
						}
		
						@Override
						public void onFailure(int errorNo, String strMsg) {
							super.onFailure(errorNo, strMsg);
						}
		
					});
		}
	}

}
