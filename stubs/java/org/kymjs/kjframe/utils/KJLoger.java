// Stand-in for the kjframe library class, written for this project.
package org.kymjs.kjframe.utils;

import android.util.Log;

/** Logging to logcat; null messages are logged as "null". */
public class KJLoger {

	public static void log(String tag, String msg) {
		Log.i(String.valueOf(tag), String.valueOf(msg));
	}

	public static void debug(String msg) {
		Log.d("debug", String.valueOf(msg));
	}

	public static void exception(Exception e) {
		Log.e("exception", String.valueOf(e), e);
	}
}
