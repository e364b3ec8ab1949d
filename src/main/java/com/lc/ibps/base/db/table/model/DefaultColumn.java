/*
 * Mutable bean holding one column's definition: names, a type code, lengths, Y/N flags, a default
 * value and a comment. MySQLTableMeta fills one per information_schema row, and MySQLTableOperator
 * reads the same fields back to build column DDL. The type codes and "Y"/"N" strings therefore
 * have to match what both of them compare against. All flags are strings except updateNull.
 */
package com.lc.ibps.base.db.table.model;

import java.io.Serializable;

import com.lc.ibps.base.framework.table.model.Column;

/**
 * <pre>
 * 描述：默认字段实现（唯一性校验的字段定义、从数据库读取的表字段）
 * </pre>
 */
public class DefaultColumn implements Column, Serializable {

	/**
	 * Serializable with a fixed version id, which BeanCopier.copy needs to deep-copy instances.
	 */
	private static final long serialVersionUID = 2673496100158825770L;

	/** 名称（属性名；从数据库读取时为字段名） */
	protected String name;
	/** 数据库字段名 */
	protected String fieldName;
	/** 注释 */
	protected String comment;
	/** 属性编码 */
	protected String attrCode;
	/** 字段类型：varchar、number、int、date、clob、blob */
	protected String columnType;
	/** 是否主键（Y/N） */
	protected String isPk;
	/** 是否外键（Y/N） */
	protected String isFk;
	/** 是否允许为空（Y/N） */
	protected String isNull;
	/** 默认值 */
	protected String defaultValue;
	/** 字符长度 */
	protected Integer charLen;
	/** 整数长度 */
	protected Integer intLen;
	/** 小数长度 */
	protected Integer decimalLen;
	/** 是否索引（Y/N） */
	protected String isIndex;
	/** 主键是否变更（Y/N） */
	protected String isPkChange;
	/** 索引是否变更（Y/N） */
	protected String isIndexChange;
	/** 是否变更可空约束 */
	protected boolean updateNull;

	/**
	 * Used by MySQLTableMeta.toColumn, which then sets each field through the setters.
	 */
	public DefaultColumn() {
	}

	/**
	 * @param name 属性名
	 * @param fieldName 数据库字段名
	 * @param comment 注释
	 */
	public DefaultColumn(String name, String fieldName, String comment) {
		// Leaves the type, flags and lengths null. MySQLTableOperator reads a null isPk as not a
		// key, a null isNull as nullable, a null type as VARCHAR, and null lengths as 0.
		this.name = name;
		this.fieldName = fieldName;
		this.comment = comment;
	}

	@Override
	public String getName() {
		// For columns read by MySQLTableMeta, this is the physical column name.
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * MySQLTableMeta does not set this field, so it is null on columns read from the database.
	 */
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	@Override
	public String getComment() {
		return comment;
	}

	@Override
	public void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public String getAttrCode() {
		return attrCode;
	}

	public void setAttrCode(String attrCode) {
		this.attrCode = attrCode;
	}

	@Override
	public String getColumnType() {
		return columnType;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	@Override
	public String getIsPk() {
		return isPk;
	}

	public void setIsPk(String isPk) {
		this.isPk = isPk;
	}

	@Override
	public String getIsFk() {
		return isFk;
	}

	public void setIsFk(String isFk) {
		this.isFk = isFk;
	}

	@Override
	public String getIsNull() {
		return isNull;
	}

	@Override
	public void setIsNull(String isNull) {
		this.isNull = isNull;
	}

	@Override
	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Override
	public Integer getCharLen() {
		return charLen;
	}

	/**
	 * Integer rather than int, so "unset" can be represented; MySQLTableOperator turns null into
	 * 0.
	 */
	public void setCharLen(Integer charLen) {
		this.charLen = charLen;
	}

	@Override
	public Integer getIntLen() {
		return intLen;
	}

	public void setIntLen(Integer intLen) {
		this.intLen = intLen;
	}

	@Override
	public Integer getDecimalLen() {
		return decimalLen;
	}

	public void setDecimalLen(Integer decimalLen) {
		this.decimalLen = decimalLen;
	}

	@Override
	public String getIsIndex() {
		return isIndex;
	}

	public void setIsIndex(String isIndex) {
		this.isIndex = isIndex;
	}

	/**
	 * Only "Y" makes updateColumnBatch rebuild the primary key; isIndexChange works the same way
	 * for indexes.
	 */
	public String getIsPkChange() {
		return isPkChange;
	}

	@Override
	public void setIsPkChange(String isPkChange) {
		this.isPkChange = isPkChange;
	}

	public String getIsIndexChange() {
		return isIndexChange;
	}

	@Override
	public void setIsIndexChange(String isIndexChange) {
		this.isIndexChange = isIndexChange;
	}

	public boolean isUpdateNull() {
		return updateNull;
	}

	@Override
	public void setUpdateNull(boolean updateNull) {
		this.updateNull = updateNull;
	}

}
