package com.ralledor.android56.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DatetimeHelper {
	public static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String FormatDatetime(Date date) {
		return DateUtil.formatDate(date, DATETIME_PATTERN);
	}

	/**
	 * Formats a date given as milliseconds or as "yyyy-MM-dd HH:mm:ss" text; other text is
	 * returned as it is.
	 */
	public static String FormatDatetime(String value, String pattern) {
		if (value == null) {
			return null;
		}
		Date date = value.matches("-?\\d+") ? new Date(Long.parseLong(value)) : DateOfString(value);
		return date == null ? value : DateUtil.formatDate(date, pattern);
	}

	public static Date DateOfString(String value) {
		return DateOfString(value, DATETIME_PATTERN);
	}

	/** Null for null or for text that doesn't fit the pattern. */
	public static Date DateOfString(String value, String pattern) {
		if (value == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(value);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The time from "to" until "from" in the unit given: 1 seconds, 2 minutes, 3 hours, 4 days; 0
	 * when a date is missing.
	 */
	public static long GetTimeDiff(Date from, Date to, int unit) {
		if (from == null || to == null) {
			return 0;
		}
		long diff = from.getTime() - to.getTime();
		long[] millis = { 1, 1000, 60000, 3600000, 86400000 };
		return diff / millis[unit];
	}
}
