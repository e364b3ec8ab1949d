/*
 * Reads values from a String-keyed map. It returns a caller-supplied default when the key is
 * absent or mapped to null; the map itself must not be null.
 */
package com.lc.ibps.base.core.util;

import java.util.Map;

import cn.hutool.core.convert.Convert;

/**
 * <pre>
 * 描述：从 Map 中按类型读取值
 * </pre>
 */
public class MapUtil {

	public static String getString(Map<String, Object> map, String key) {
		return getString(map, key, null);
	}

	public static String getString(Map<String, Object> map, String key, String defaultValue) {
		Object value = map.get(key);
		// Any non-null value is rendered with toString, e.g. Integer 5 gives "5".
		return value == null ? defaultValue : value.toString();
	}

	public static <T> T get(Map<String, Object> map, String key, Class<T> type, T defaultValue) {
		Object value = map.get(key);
		if (value == null) {
			return defaultValue;
		}
		// Hutool's Convert coerces the raw value to the requested type, e.g. the text "12" to
		// Integer 12.
		return Convert.convert(type, value, defaultValue);
	}

}
