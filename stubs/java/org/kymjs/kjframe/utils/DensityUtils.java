// Stand-in for the kjframe library class, written for this project.
package org.kymjs.kjframe.utils;

import android.content.Context;

/** Screen metrics. */
public class DensityUtils {

	/** Screen width in pixels. */
	public static int getScreenW(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
