/*
 * Holds app-wide switches and reads values out of the last home-page reply that another screen
 * stores in mainJSON. Every lookup goes through getData, which walks mainJSON.data.<key> and
 * yields null when any level is missing. Each public getter then falls back to a default, so
 * callers can use these before the first reply arrives.
 */
package cn.com.calvonix.mlearn.utils;

import android.os.Build;
import android.os.Environment;

import cn.com.calvonix.mlearn.BuildConfig;

import java.io.File;

import org.json.JSONObject;

public class Util {

	/**
	 * Customer build switch. This flavour is not the CNPC build.
	 */
	public static boolean isCNPC = false;

	/**
	 * A 64-bit CPU plays with the platform player; older ones use the Baidu player.
	 */
	public static boolean isHighPerformanceCPU = Build.CPU_ABI != null && Build.CPU_ABI.contains("64");

	/**
	 * The last home-page reply, set by IndexActivity. Null until the first reply.
	 */
	public static JSONObject mainJSON;

	/**
	 * Only null and "" are empty; "null" and blanks are not.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Always true; callers can rely on sharing being on.
	 */
	public static boolean isSharable() {
		return true;
	}

	/**
	 * Always true; callers can rely on downloading being on.
	 */
	public static boolean isDownloadable() {
		return true;
	}

	/**
	 * data.functions[code].func_name of the home reply, or defaultName when any part is missing.
	 */
	public static String getFunctionNameByCode(String code, String defaultName) {
		// Either level may be absent. optJSONObject returns null instead of throwing, which is
		// what lets the default come through.
		JSONObject functions = getData("functions");
		JSONObject func = functions == null ? null : functions.optJSONObject(code);
		return func == null ? defaultName : func.optString("func_name", defaultName);
	}

	/**
	 * data.androidupdateInfo.url of the home reply; without one, the app's market page.
	 */
	public static String getUpdateUrl() {
		JSONObject info = getData("androidupdateInfo");
		// optString returns "" when "url" is absent, so isEmpty catches both the missing-info case
		// and the missing-url case.
		String url = info == null ? null : info.optString("url");
		return isEmpty(url) ? "market://details?id=" + BuildConfig.APPLICATION_ID : url;
	}

	/**
	 * The camera folder on external storage, without a trailing "/"; callers make it when missing.
	 */
	public static String getAlbumsPath() {
		// Gives the public DCIM/Camera path whether or not it exists; nothing is created here.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		return dir.getAbsolutePath();
	}

	private static JSONObject getData(String key) {
		JSONObject data = mainJSON == null ? null : mainJSON.optJSONObject("data");
		return data == null ? null : data.optJSONObject(key);
	}
}
