// Stand-in for the Pgyer crash-reporting service: reports nowhere.
package com.pgyersdk.crash;

import android.content.Context;

public class PgyCrashManager {
	public static void reportCaughtException(Context ctx, Exception e) {
	}
}
