/*
 * Formats epoch milliseconds with a SimpleDateFormat pattern in the JVM's default time zone.
 */
package com.lc.ibps.base.core.util.time;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <pre>
 * 描述：时间格式化工具
 * </pre>
 */
public class TimeUtil {

	public static String getDate(long millis, String pattern) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. An
		// invalid pattern throws IllegalArgumentException.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

}
