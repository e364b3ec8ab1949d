/*
 * Parses text into an Integer, with blank input giving null.
 */
package com.lc.ibps.base.core.util.string;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

/**
 * <pre>
 * 描述：字符串类型转换
 * </pre>
 */
public class StringConverter {

	public static Integer toInteger(String s) {
		if (StringUtils.isBlank(s)) {
			return null;
		}
		// BigDecimal accepts decimals and exponents, and intValue drops the fraction. For example,
		// " 12.9 " gives 12 and "1e3" gives 1000. Non-numeric text throws NumberFormatException.
		return new BigDecimal(s.trim()).intValue();
	}

}
