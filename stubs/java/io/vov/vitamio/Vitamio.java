// Stand-in for Vitamio's library loader: the stand-in player needs no native libraries, so it is always ready.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
	public static boolean isInitialized(Context context) {
		// Always true here; Vitamio checks for its native libraries.
		return true;
	}
}
