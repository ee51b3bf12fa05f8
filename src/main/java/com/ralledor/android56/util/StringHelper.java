package com.ralledor.android56.util;

public class StringHelper {

	public static boolean IsNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Drops the zeros after a decimal point, and the point when nothing is left after it:
	 * "12.50" gives "12.5", "3.00" gives "3". A number without a point is left as it is.
	 */
	public static String TrimTailZero(String s) {
		if (IsNullOrEmpty(s) || s.indexOf('.') < 0) {
			return s;
		}
		return s.replaceAll("0+$", "").replaceAll("\\.$", "");
	}
}
