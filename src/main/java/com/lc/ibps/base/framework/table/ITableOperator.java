/*
 * Contract for DDL on physical tables: create from a Table definition, change the comment, add or
 * alter columns in batches, and drop. In updateColumnBatch, columnNames[i] is the current name of
 * the column that columns[i] redefines.
 */
package com.lc.ibps.base.framework.table;

import java.sql.SQLException;
import java.util.List;

import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;

/**
 * <pre>
 * 描述：物理表操作（建表、改表、删表）
 * </pre>
 */
public interface ITableOperator {

	void createTable(Table table) throws SQLException;

	void updateTableComment(String tableName, String comment) throws SQLException;

	void addColumnBatch(String tableName, List<Column> columns) throws SQLException;

	/**
	 * @param columnNames 各字段当前在表中的名称，与 columns 一一对应
	 */
	void updateColumnBatch(String tableName, List<String> columnNames, List<Column> columns) throws SQLException;

	void dropTable(String tableName) throws SQLException;

}
