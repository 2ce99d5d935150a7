/*
 * Percent-encodes a string as UTF-8 while leaving printable ASCII as it is. The input is read one
 * code point at a time, and each encoded byte is written as "%" plus two upper-case hex digits
 * from HEX.
 */
package cn.com.calvonix.mlearn.utils;

import java.nio.charset.Charset;

public class URLtoUTF8Helper {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Percent-encodes, as UTF-8, every character that is not printable ASCII (such as Chinese file
	 * names and blanks). ASCII, "%" included, is kept, so a second call changes nothing.
	 */
	public static String toUtf8String(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(url.length());
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Printable ASCII runs from 0x21 to 0x7E. The space (0x20), control characters and DEL
			// fall through and are encoded, so a blank becomes "%20".
			if (c > ' ' && c < 0x7F) {
				sb.append(c);
				continue;
			}
			// A high surrogate is encoded together with the next char, so a character outside the
			// BMP becomes one 4-byte UTF-8 sequence rather than two broken halves.
			int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
			for (byte b : url.substring(i, end).getBytes(Charset.forName("UTF-8"))) {
				// The mask after the shift undoes sign extension. For "é" the bytes are 0xC3 and
				// 0xA9: (byte) 0xC3 is -61, -61 >> 4 is -4, and -4 & 0xF is 0xC, so the output is
				// "%C3%A9".
				sb.append('%').append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
			}
			// Jumps past the low surrogate that was already encoded; the loop's i++ then moves to
			// the next unread char.
			i = end - 1;
		}
		return sb.toString();
	}
}
