/*
 * Formats a date with the given pattern, building a new formatter on every call.
 */
package com.ralledor.android56.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
