/*
 * Keeps two string sets in the course_notification preferences: every course id ever seen, and the
 * ones still unread. refreshCourseNotification grows both from a course list, isCourseReaded reads
 * the unread set, and removeCourseNotification shrinks it, so a course is flagged new once and
 * never again after it is opened. The alias methods read username and hostid from the setting
 * preferences and record the last alias the push service accepted.
 */
package cn.com.calvonix.mlearn.receiver;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.calvonix.mlearn.utils.Util;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unread ("new") course bookkeeping and the push alias. A course id seen for the first time is
 * unread until the course is opened.
 */
public class NotificationManager {

	private static final String PREFS = "course_notification";
	private static final String KEY_SEEN = "seen";
	private static final String KEY_UNREAD = "unread";
	private static final String KEY_ALIAS = "jpush_alias";

	/**
	 * True for any id not in the unread set, including ids refreshCourseNotification has never
	 * seen.
	 */
	public static boolean isCourseReaded(Context context, String courseId) {
		return !prefs(context).getStringSet(KEY_UNREAD, new HashSet<String>()).contains(courseId);
	}

	/**
	 * Marks every course id of the list not seen before as unread.
	 */
	public static void refreshCourseNotification(Context context, JSONArray courses) {
		SharedPreferences sp = prefs(context);
		// The stored sets are copied before being changed, since Android does not allow editing
		// the instance getStringSet returns.
		Set<String> seen = new HashSet<String>(sp.getStringSet(KEY_SEEN, new HashSet<String>()));
		Set<String> unread = new HashSet<String>(sp.getStringSet(KEY_UNREAD, new HashSet<String>()));
		for (int i = 0; courses != null && i < courses.length(); i++) {
			JSONObject course = courses.optJSONObject(i);
			String id = course == null ? null : course.optString("id");
			// seen.add is false for an id already seen, so an opened course stays read when it
			// shows up in later lists. Example: seen {a}, unread {} and a list [a, b] leave seen
			// {a, b} and unread {b}.
			if (!Util.isEmpty(id) && seen.add(id)) {
				unread.add(id);
			}
		}
		// Both sets are saved in one edit, so seen and unread are written together.
		sp.edit().putStringSet(KEY_SEEN, seen).putStringSet(KEY_UNREAD, unread).commit();
	}

	/**
	 * Marks the course read.
	 */
	public static void removeCourseNotification(String courseId, Context context) {
		SharedPreferences sp = prefs(context);
		Set<String> unread = new HashSet<String>(sp.getStringSet(KEY_UNREAD, new HashSet<String>()));
		// Preferences are written only when the id was actually unread.
		if (unread.remove(courseId)) {
			sp.edit().putStringSet(KEY_UNREAD, unread).commit();
		}
	}

	/**
	 * Sets the push alias to the signed-in user name, prefixed with the server's hostid once the
	 * home page has given one. Unless force is set, an alias already registered is not sent again.
	 */
	public static void regJPushAlias(Context context, boolean force) {
		SharedPreferences settings = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		String username = settings.getString("username", null);
		if (Util.isEmpty(username)) {
			return;
		}
		String hostId = settings.getString("hostid", null);
		// Example: hostid h1 and username bob give the alias h1_bob; without a hostid the alias is
		// bob.
		String alias = Util.isEmpty(hostId) ? username : hostId + "_" + username;
		// The stored alias is set only after the push service accepts it, so a registration that
		// failed is sent again on the next call, even without force.
		if (!force && alias.equals(prefs(context).getString(KEY_ALIAS, null))) {
			return;
		}
		setAlias(context, alias);
	}

	/**
	 * Clears the push alias, so the device gets no more pushes for the user who signed out.
	 */
	public static void unregJPushAlias(Context context) {
		// On success the stored alias becomes empty, so a later regJPushAlias is sent again for
		// any user.
		setAlias(context, "");
	}

	private static void setAlias(Context context, String alias) {
		final SharedPreferences sp = prefs(context);
		JPushInterface.setAlias(context, alias, new TagAliasCallback() {
			@Override
			public void gotResult(int responseCode, String alias, Set<String> tags) {
				// 0 means the push service accepted the alias.
				if (responseCode == 0) {
					// The alias stored is the one the callback reports, which shadows the
					// requested one.
					sp.edit().putString(KEY_ALIAS, alias).commit();
				}
			}
		});
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
