/*
 * parseJSONObject runs unescape over the whole text before handing it to JSONObject.
 */
package cn.com.calvonix.mlearn.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies may carry JavaScript escape() sequences (%XX, %uXXXX); they are undone before parsing.
 */
public class EscapeUnescapeHelper {

	/**
	 * Null for null or "" text; plain JSON parses unchanged.
	 */
	public static JSONObject parseJSONObject(String text) throws JSONException {
		if (Util.isEmpty(text)) {
			return null;
		}
		return new JSONObject(unescape(text));
	}

	/**
	 * Undoes %XX and %uXXXX. A "%" not followed by hex digits stays as it is, so unescaped text
	 * comes back unchanged.
	 */
	public static String unescape(String src) {
		// Text without a % is returned as the same object, with no copy made.
		if (src == null || src.indexOf('%') < 0) {
			return src;
		}
		int n = src.length();
		StringBuilder sb = new StringBuilder(n);
		for (int i = 0; i < n; i++) {
			char c = src.charAt(i);
			// %u is tried first, so %u0041 is read as one unit, A, rather than as %u followed by
			// text; i + 5 < n makes sure all four digits exist. Example: %41%u0042 gives AB.
			if (c == '%' && i + 5 < n && src.charAt(i + 1) == 'u' && isHex(src, i + 2, 4)) {
				sb.append((char) Integer.parseInt(src.substring(i + 2, i + 6), 16));
				// Together with the loop's i++, this skips all six characters of %uXXXX.
				i += 5;
			} else if (c == '%' && i + 2 < n && isHex(src, i + 1, 2)) {
				sb.append((char) Integer.parseInt(src.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static boolean isHex(String s, int from, int count) {
		for (int i = from; i < from + count; i++) {
			if (Character.digit(s.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}
}
