/*
 * Normalizes query result rows in place: column keys are recased to the data source's
 * business-table setting, and date, date-time and CLOB values become plain strings, while other
 * values pass through unchanged.
 */
package com.lc.ibps.base.db.util;

import java.sql.Clob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import com.lc.ibps.base.datasource.util.DbUtil;

import cn.hutool.core.date.DateUtil;

/**
 * <pre>
 * 描述：查询结果的键和值的转换
 * </pre>
 */
public class DataUtil {

	private DataUtil() {
	}

	/**
	 * 按数据源的业务表大小写配置转换列名
	 */
	public static void transferDataMapForKey(String dsAlias, Map<String, Object> row) {
		String upperOrLower = DbUtil.getBusinessTableUpperOrLowerByAlias(dsAlias);
		// Loops over a copy of the key set because the loop removes and adds keys; changing the
		// live set while iterating it would throw ConcurrentModificationException.
		for (String key : new ArrayList<>(row.keySet())) {
			String newKey = DbUtil.fieldNameUpperOrLowerCase(upperOrLower, key);
			if (!newKey.equals(key)) {
				// Moves the value under the recased key; if that key already exists in the row,
				// its old value is overwritten.
				row.put(newKey, row.remove(key));
			}
		}
	}

	/**
	 * 日期转为“yyyy-MM-dd HH:mm:ss”文本，大文本转为字符串
	 */
	public static void transferDataMap(String dsAlias, Map<String, Object> data) {
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			entry.setValue(transferValue(entry.getValue()));
		}
	}

	public static Object transferValue(Object value) {
		if (value instanceof Date) {
			return DateUtil.formatDateTime((Date) value);
		}
		if (value instanceof java.time.LocalDateTime) {
			return DateUtil.formatLocalDateTime((java.time.LocalDateTime) value);
		}
		if (value instanceof Clob) {
			try {
				Clob clob = (Clob) value;
				// JDBC CLOB positions start at 1, so this reads the text from its first character
				// for the full length.
				return clob.getSubString(1, (int) clob.length());
			} catch (SQLException e) {
				// The checked SQLException is rethrown unchecked, so callers of the row converters
				// need no throws clause.
				throw new IllegalStateException(e);
			}
		}
		return value;
	}

}
