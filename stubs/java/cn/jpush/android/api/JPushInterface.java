// Stand-in for the push SDK's JPushInterface: connects to no push server, so it delivers nothing,
// and reports every alias as set (0).
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	/** The action of the custom-message intent that the SDK sends to the app's receiver. */
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";

	public static void init(Context context) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		if (callback != null) {
			// The callback runs at once on the caller's thread in this stub; the real SDK answers
			// only after its push server has replied.
			callback.gotResult(0, alias, null);
		}
	}
}
