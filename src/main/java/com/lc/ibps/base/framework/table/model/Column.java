/*
 * Column definition used by the table operations: name, attribute code, type, sizes, key, null and
 * index settings, plus primary-key and index change flags that apply when an existing column is
 * altered.
 */
package com.lc.ibps.base.framework.table.model;

/**
 * <pre>
 * 描述：表字段
 * </pre>
 */
public interface Column {

	String getName();

	String getAttrCode();

	/**
	 * 字段类型：varchar、number、int、date、clob、blob
	 */
	String getColumnType();

	String getIsPk();

	String getIsFk();

	String getIsNull();

	void setIsNull(String isNull);

	String getComment();

	void setComment(String comment);

	String getDefaultValue();

	Integer getCharLen();

	Integer getIntLen();

	Integer getDecimalLen();

	String getIsIndex();

	/**
	 * 主键是否变更，修改字段时使用
	 */
	String getIsPkChange();

	void setIsPkChange(String isPkChange);

	/**
	 * 索引是否变更，修改字段时使用
	 */
	String getIsIndexChange();

	void setIsIndexChange(String isIndexChange);

	boolean isUpdateNull();

	void setUpdateNull(boolean updateNull);

}
