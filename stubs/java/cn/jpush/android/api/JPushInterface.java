// Stand-in for the push SDK's JPushInterface: records the alias set for this device and reports success (0).
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	/** The last alias set ("" clears it). */
	public static String alias;

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		if (callback != null) {
			callback.gotResult(0, alias, null);
		}
	}
}
