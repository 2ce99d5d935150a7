// Stand-in for the Pgyer crash-reporting service: reports nowhere; it only keeps the context it was given.
package com.pgyersdk.crash;

import android.content.Context;

public class PgyCrashManager {
	private static Context context;

	public static void register(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static void reportCaughtException(Context ctx, Exception e) {
		if (context == null) {
			context = ctx.getApplicationContext();
		}
	}
}
