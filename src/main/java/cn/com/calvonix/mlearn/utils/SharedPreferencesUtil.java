/*
 * Records whether each URL's download finished, as boolean flags in one private preferences file
 * keyed by the URL string itself.
 */
package cn.com.calvonix.mlearn.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	private static final String DEFAULT_SHARED_PREFERENCES = "sharedPreferences";
	public static boolean saveDownloadSuccess(Context context, String url){
		SharedPreferences preferences = context.getSharedPreferences(
				DEFAULT_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(url, true);
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}
	public static boolean getDownloadSuccess(Context context, String url){
		SharedPreferences preferences = context.getSharedPreferences(
				DEFAULT_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		// URLs that were never saved read as false.
		return preferences.getBoolean(url, false);
	}
}
