/*
 * Persistent description of one column of a business table that also serves as a Column for the
 * table-model layer. The getters and setters marked @Override implement Column. The rest, such as
 * getFormat, getIndex, getTableName and getFkRefColumn, can be reached only through BoColumnPo
 * itself. BoTablePo keeps these objects in boColumnList and hands them out as Column. It filters
 * them on the isPk and isFk flags and matches them by name.
 */
package com.lc.ibps.base.bo.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import com.lc.ibps.base.framework.table.model.Column;

/**
 * <pre>
 * 描述：业务表字段持久化对象
 * </pre>
 */
public class BoColumnPo extends AbstractPo<String> implements Column {

	private static final long serialVersionUID = 7117465689487349687L;

	/** 表ID */
	protected String tableId;
	/** 字段名 */
	protected String name;
	/** 描述 */
	protected String desc;
	/** 字段类型：varchar、number、int、date、clob、blob */
	protected String columnType;
	/** 字符长度 */
	protected Integer charLen;
	/** 整数长度 */
	protected Integer intLen;
	/** 小数长度 */
	protected Integer decimalLen;
	/** 是否主键（Y/N） */
	protected String isPk;
	/** 是否允许为空（Y/N） */
	protected String isNull;
	/** 是否索引（Y/N） */
	protected String isIndex;
	/** 注释 */
	protected String comment;
	/** 默认值 */
	protected String defaultValue;
	/** 格式 */
	protected String format;
	/** 排序 */
	protected Integer index;

	/** 业务对象定义ID（不持久化） */
	protected String defId;
	/** 属性编码（不持久化） */
	protected String attrCode;
	/** 是否外键（Y/N，不持久化） */
	protected String isFk;
	/** 表名（不持久化） */
	protected String tableName;
	/** 外键关联的父表字段（不持久化） */
	protected String fkRefColumn;
	/** 主键是否变更（Y/N，不持久化） */
	protected String isPkChange;
	/** 索引是否变更（Y/N，不持久化） */
	protected String isIndexChange;
	/** 是否变更可空约束（不持久化） */
	protected boolean updateNull;

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	/**
	 * BoTablePo.getColumn and getSubTableByName-style lookups call equalsIgnoreCase on this name,
	 * so a column with a null name makes BoTablePo.getColumn and hasColumn throw.
	 */
	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public String getColumnType() {
		return columnType;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	/**
	 * The three sizes are Integer and are set on their own, so null means unset and none is
	 * derived from another.
	 */
	@Override
	public Integer getCharLen() {
		return charLen;
	}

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

	/**
	 * BoTablePo.getPrimayKey treats a column as a primary key only when this value is exactly "Y";
	 * "y" or null is not matched.
	 */
	@Override
	public String getIsPk() {
		return isPk;
	}

	public void setIsPk(String isPk) {
		this.isPk = isPk;
	}

	@Override
	public String getIsNull() {
		return isNull;
	}

	/**
	 * setIsNull, setComment, setIsPkChange, setIsIndexChange and setUpdateNull are the setters
	 * overridden from Column, so callers holding only a Column can change those values.
	 */
	@Override
	public void setIsNull(String isNull) {
		this.isNull = isNull;
	}

	@Override
	public String getIsIndex() {
		return isIndex;
	}

	public void setIsIndex(String isIndex) {
		this.isIndex = isIndex;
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
	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	@Override
	public String getAttrCode() {
		return attrCode;
	}

	public void setAttrCode(String attrCode) {
		this.attrCode = attrCode;
	}

	/**
	 * BoTablePo.getForeignKey selects columns whose isFk equals exactly "Y".
	 */
	@Override
	public String getIsFk() {
		return isFk;
	}

	public void setIsFk(String isFk) {
		this.isFk = isFk;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getFkRefColumn() {
		return fkRefColumn;
	}

	public void setFkRefColumn(String fkRefColumn) {
		this.fkRefColumn = fkRefColumn;
	}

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

	/**
	 * updateNull is a primitive, so an unset value reads as false rather than null, unlike the
	 * String flags.
	 */
	public boolean isUpdateNull() {
		return updateNull;
	}

	@Override
	public void setUpdateNull(boolean updateNull) {
		this.updateNull = updateNull;
	}

}
