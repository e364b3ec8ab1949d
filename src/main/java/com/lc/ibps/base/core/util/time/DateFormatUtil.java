/*
 * Turns date text into a Date, with blank input giving null.
 */
package com.lc.ibps.base.core.util.time;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * <pre>
 * 描述：日期字符串解析，纯数字按毫秒时间戳处理
 * </pre>
 */
public class DateFormatUtil {

	public static Date parse(String s) {
		if (StringUtils.isBlank(s)) {
			return null;
		}
		String value = s.trim();
		// isNumeric accepts digits only, so "1000" is read as epoch milliseconds. Text with a
		// leading minus sign goes to Hutool's parser instead.
		if (StringUtils.isNumeric(value)) {
			return new Date(Long.parseLong(value));
		}
		// getTime copies the instant into a plain java.util.Date rather than returning Hutool's
		// DateTime subclass.
		return new Date(cn.hutool.core.date.DateUtil.parse(value).getTime());
	}

}
