/*
 * Table definition passed to createTable: its name, comment and columns.
 */
package com.lc.ibps.base.framework.table.model;

import java.util.List;

/**
 * <pre>
 * 描述：表定义，建表时使用
 * </pre>
 */
public interface Table {

	String getName();

	String getComment();

	List<Column> getColumnList();

}
