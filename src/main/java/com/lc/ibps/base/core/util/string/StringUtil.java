/*
 * Thin static string helpers. All of them except build delegate to commons-lang3 StringUtils with
 * its null handling, so callers need not import that library.
 */
package com.lc.ibps.base.core.util.string;

import org.apache.commons.lang3.StringUtils;

/**
 * <pre>
 * 描述：字符串工具
 * </pre>
 */
public class StringUtil {

	public static String build(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			// String.valueOf turns a null part into the text "null", e.g. build("a", null) gives
			// "anull". Numbers are appended in decimal, e.g. build("BIGINT(", 20, ")") gives
			// "BIGINT(20)".
			sb.append(String.valueOf(part));
		}
		return sb.toString();
	}

	/**
	 * isEmpty is true only for null or "", while isBlank is also true for whitespace-only text
	 * like "  ".
	 */
	public static boolean isEmpty(String s) {
		return StringUtils.isEmpty(s);
	}

	public static boolean isNotEmpty(String s) {
		return StringUtils.isNotEmpty(s);
	}

	public static boolean isBlank(String s) {
		return StringUtils.isBlank(s);
	}

	public static boolean isNotBlank(String s) {
		return StringUtils.isNotBlank(s);
	}

	public static String substringAfterLast(String s, String sep) {
		return StringUtils.substringAfterLast(s, sep);
	}

	public static String join(String[] arr, String sep) {
		return StringUtils.join(arr, sep);
	}

	public static String substring(String s, int start, int end) {
		return StringUtils.substring(s, start, end);
	}

}
