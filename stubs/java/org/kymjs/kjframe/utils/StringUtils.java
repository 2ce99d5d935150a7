// Stand-in for the kjframe library class, written for this project.
package org.kymjs.kjframe.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/** String helpers. */
public class StringUtils {

	/** True for null and "". */
	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	/** The number in s, or def when s is not a number. */
	public static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** The current time in the given SimpleDateFormat pattern, e.g. "HH" gives the hour. */
	public static String getDataTime(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}
}
