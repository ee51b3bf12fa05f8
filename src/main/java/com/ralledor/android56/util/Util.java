package com.ralledor.android56.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	/**
	 * The object's members as a map; nested arrays and objects are kept as they are and JSON null
	 * becomes null.
	 */
	public static HashMap<String, Object> toMap(JSONObject json) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = json.get(key);
			map.put(key, value == JSONObject.NULL ? null : value);
		}
		return map;
	}

	/** The array's objects as maps, as toMap gives them. */
	public static List<Map<String, Object>> toList(JSONArray array) throws JSONException {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < array.length(); i++) {
			list.add(toMap(array.getJSONObject(i)));
		}
		return list;
	}

	public static JSONObject toJson(Map<String, Object> map) {
		return new JSONObject(map);
	}

	public static String getString(Map<String, Object> map, String key) {
		return getString(map, key, null);
	}

	public static String getString(Map<String, Object> map, String key, String defaultValue) {
		Object value = map.get(key);
		return value == null ? defaultValue : value.toString();
	}

	/** 0 when the value is missing. */
	public static long getLong(Map<String, Object> map, String key) {
		Object value = map.get(key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		return value == null ? 0 : Long.parseLong(value.toString());
	}

	/** 0 when the value is missing or empty. */
	public static BigDecimal getBigDecimal(Map<String, Object> map, String key) {
		String value = getString(map, key);
		return isEmpty(value) ? BigDecimal.ZERO : new BigDecimal(value);
	}

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** A date given as milliseconds or as date text, in the pattern given. */
	public static String formatDate(String value, String pattern) {
		return DatetimeHelper.FormatDatetime(value, pattern);
	}
}
