package com.lc.ibps.base.framework.table;

import java.sql.SQLException;
import java.util.List;

import com.lc.ibps.base.framework.table.model.Column;

/**
 * <pre>
 * 描述：物理表元数据读取
 * </pre>
 */
public interface ITableMeta {

	/**
	 * 表是否存在（当前数据库）
	 */
	boolean isTableExist(String tableName);

	/**
	 * 读取表的字段
	 */
	List<Column> getColumnsByTableName(String tableName) throws SQLException;

}
