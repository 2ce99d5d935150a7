/*
 * Cuts a date-time string down to minutes by parsing and reformatting it with one pattern.
 */
package cn.com.calvonix.mlearn.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateTimeUtil {

	/**
	 * "2024-05-01 09:30:00" gives "2024-05-01 09:30". Text in another form, "" included, comes
	 * back unchanged.
	 */
	public static String parseStringDate(String date) {
		if (Util.isEmpty(date)) {
			return date;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		try {
			// parse reads only the leading yyyy-MM-dd HH:mm and ignores the rest of the text,
			// which is how the seconds are dropped.
			return format.format(format.parse(date));
		} catch (ParseException e) {
			return date;
		}
	}
}
