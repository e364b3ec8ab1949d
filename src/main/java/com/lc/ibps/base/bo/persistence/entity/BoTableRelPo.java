/*
 * Persistent record that links a parent business table to a child table. It holds which child
 * column carries the foreign key, which parent column that key points to, whether the link is
 * one-to-one or one-to-many, and the relation path. Each field is a plain string, read and written
 * through its getter and setter without any checks.
 */
package com.lc.ibps.base.bo.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：业务表关系持久化对象
 * </pre>
 */
public class BoTableRelPo extends AbstractPo<String> {

	private static final long serialVersionUID = 4922440175888812757L;

	/** 父表ID */
	protected String parentId;
	/** 子表ID */
	protected String subId;
	/** 子表外键字段 */
	protected String fkColumn;
	/** 外键关联的父表字段 */
	protected String fromColumn;
	/** 关系：onetoone、onetomany */
	protected String relation;
	/** 路径 */
	protected String path;

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getSubId() {
		return subId;
	}

	public void setSubId(String subId) {
		this.subId = subId;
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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
