/*
 * Returns the current wall-clock time as milliseconds since the epoch.
 */
package com.lc.ibps.base.core.util.time;

/**
 * <pre>
 * 描述：日期时间工具
 * </pre>
 */
public class DateUtil {

	public static long getCurrentTimeInMillis() {
		return System.currentTimeMillis();
	}

}
