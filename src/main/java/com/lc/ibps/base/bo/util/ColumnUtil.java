/*
 * Reads one column value from a JDBC result set by the column's name and passes it through
 * DataUtil.transferValue.
 */
package com.lc.ibps.base.bo.util;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.db.util.DataUtil;

/**
 * <pre>
 * 描述：业务表字段的工具
 * </pre>
 */
public class ColumnUtil {

	/**
	 * No instances; the class is for static use only.
	 */
	private ColumnUtil() {
	}

	/**
	 * 从结果集读取字段值，转换同MyBatis读取后的处理（日期转为“yyyy-MM-dd HH:mm:ss”文本，大文本转为字符串）
	 */
	public static Object getValue(BoColumnPo column, ResultSet rs) throws SQLException {
		return DataUtil.transferValue(rs.getObject(column.getName()));
	}

}
