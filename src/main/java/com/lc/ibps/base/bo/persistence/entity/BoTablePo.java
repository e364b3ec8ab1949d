/*
 * Persistent business table that also serves as a Table for the table-model layer. In memory it
 * carries its columns, its child tables and the foreign-key link to a parent. The column helpers
 * all start from getColumnList, which copies boColumnList as Column values, then filter on the "Y"
 * flags or match names ignoring case. Child tables live in subTableList, which starts empty; its
 * setter turns null into a new empty list.
 */
package com.lc.ibps.base.bo.persistence.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;

/**
 * <pre>
 * 描述：业务表持久化对象
 * </pre>
 */
public class BoTablePo extends AbstractPo<String> implements Table {

	private static final long serialVersionUID = 635943240144725157L;

	/** 表名 */
	protected String name;
	/** 表注释 */
	protected String comment;
	/** 描述 */
	protected String desc;
	/** 数据源别名 */
	protected String dsAlias;
	/** 是否外部表（Y/N） */
	protected String isExternal;
	/** 表类型 */
	protected String tableType;
	/** 业务对象定义编码 */
	protected String defCode;
	/** 业务对象定义版本 */
	protected Integer defVersion;
	/** 主键字段 */
	protected String pkColumn;

	/** 路径（不持久化） */
	protected String path;
	/** 外键字段（不持久化） */
	protected String fkColumn;
	/** 外键关联的父表字段（不持久化） */
	protected String fromColumn;
	/** 关系：onetoone、onetomany（不持久化） */
	protected String relation;
	/** 是否新增（不持久化） */
	protected boolean add;
	/** 业务数据主键（不持久化） */
	protected String bizId;
	/** 父数据主键（不持久化） */
	protected String parentId;
	/** 字段列表（不持久化） */
	protected List<BoColumnPo> boColumnList;
	/** 子表列表（不持久化） */
	protected List<BoTablePo> subTableList = new ArrayList<BoTablePo>();
	/** 外键关联的父表字段（不持久化） */
	protected Column fkRelColumn;

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDsAlias() {
		return dsAlias;
	}

	public void setDsAlias(String dsAlias) {
		this.dsAlias = dsAlias;
	}

	public String getIsExternal() {
		return isExternal;
	}

	public void setIsExternal(String isExternal) {
		this.isExternal = isExternal;
	}

	public String getTableType() {
		return tableType;
	}

	public void setTableType(String tableType) {
		this.tableType = tableType;
	}

	public String getDefCode() {
		return defCode;
	}

	public void setDefCode(String defCode) {
		this.defCode = defCode;
	}

	public Integer getDefVersion() {
		return defVersion;
	}

	public void setDefVersion(Integer defVersion) {
		this.defVersion = defVersion;
	}

	public String getPkColumn() {
		return pkColumn;
	}

	public void setPkColumn(String pkColumn) {
		this.pkColumn = pkColumn;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFkColumn() {
		return fkColumn;
	}

	public void setFkColumn(String fkColumn) {
		this.fkColumn = fkColumn;
	}

	public String getFromColumn() {
		return fromColumn;
	}

	public void setFromColumn(String fromColumn) {
		this.fromColumn = fromColumn;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public boolean isAdd() {
		return add;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}

	public String getBizId() {
		return bizId;
	}

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	/**
	 * May return null, since boColumnList has no initializer; getColumnList gives a copy that is
	 * never null.
	 */
	public List<BoColumnPo> getBoColumnList() {
		return boColumnList;
	}

	public void setBoColumnList(List<BoColumnPo> boColumnList) {
		this.boColumnList = boColumnList;
	}

	public List<BoTablePo> getSubTableList() {
		return subTableList;
	}

	/**
	 * Null becomes a new empty list, so addSubTable, hasSub and getSubTableByName never meet a
	 * null list. A non-null list is stored by reference.
	 */
	public void setSubTableList(List<BoTablePo> subTableList) {
		this.subTableList = subTableList == null ? new ArrayList<BoTablePo>() : subTableList;
	}

	/**
	 * Typed as the Column interface, so it can hold any Column, not only a BoColumnPo.
	 */
	public Column getFkRelColumn() {
		return fkRelColumn;
	}

	public void setFkRelColumn(Column fkRelColumn) {
		this.fkRelColumn = fkRelColumn;
	}

	/**
	 * 字段列表（元素为BoColumnPo），无字段时为空列表
	 */
	@Override
	public List<Column> getColumnList() {
		// Returns a new list on each call, so adding to or removing from it leaves boColumnList
		// unchanged; the column objects themselves are shared.
		return boColumnList == null ? new ArrayList<Column>() : new ArrayList<Column>(boColumnList);
	}

	/**
	 * 主键字段列表（isPk为Y）
	 */
	public List<Column> getPrimayKey() {
		// Only an exact "Y" counts: a column with isPk "y" or null is left out. A table with no
		// columns yields an empty list.
		return getColumnList().stream().filter(column -> "Y".equals(column.getIsPk())).collect(Collectors.toList());
	}

	/**
	 * 外键字段列表（isFk为Y）
	 */
	public List<Column> getForeignKey() {
		// Same exact "Y" rule, applied to the isFk flag.
		return getColumnList().stream().filter(column -> "Y".equals(column.getIsFk())).collect(Collectors.toList());
	}

	/**
	 * 按字段名（忽略大小写）取字段，找不到时返回null
	 */
	public Column getColumn(String name) {
		// Each column must have a non-null name, or equalsIgnoreCase throws. A null argument
		// matches nothing and gives null. Example: "ID" finds a column named "id".
		return getColumnList().stream().filter(column -> column.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
	}

	/**
	 * 是否有该字段（忽略大小写）
	 */
	public boolean hasColumn(String columnName) {
		return getColumn(columnName) != null;
	}

	/**
	 * 添加子表
	 */
	public void addSubTable(BoTablePo subTable) {
		// Appends without checks for duplicates or null; getSubTableByName expects every entry to
		// be non-null.
		subTableList.add(subTable);
	}

	/**
	 * 按表名（忽略大小写）取子表，找不到时返回null
	 */
	public BoTablePo getSubTableByName(String name) {
		// Every child table needs a non-null name; the first name that matches, ignoring case,
		// wins.
		return subTableList.stream().filter(subTable -> subTable.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
	}

	/**
	 * 是否有子表
	 */
	public boolean hasSub() {
		// Counts entries only and does not look at what the child tables contain.
		return !subTableList.isEmpty();
	}

}
