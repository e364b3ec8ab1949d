/*
 * Persistent link from a parent definition to a child definition. It records the child's
 * foreign-key attribute code, the parent attribute that key refers to, the relation kind and a
 * path. Equality and hashing go by the inherited id.
 */
package com.lc.ibps.base.bo.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：业务对象定义关系持久化对象
 * </pre>
 */
public class BoDefRelPo extends AbstractPo<String> {

	private static final long serialVersionUID = 3971598729122115337L;

	/** 父对象定义ID */
	protected String parentId;
	/** 子对象定义ID */
	protected String subId;
	/** 子对象外键属性编码 */
	protected String fk;
	/** 外键关联的父对象属性编码 */
	protected String fromAttr;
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

	public String getFk() {
		return fk;
	}

	public void setFk(String fk) {
		this.fk = fk;
	}

	public String getFromAttr() {
		return fromAttr;
	}

	public void setFromAttr(String fromAttr) {
		this.fromAttr = fromAttr;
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

	/**
	 * 按ID比较，无ID时只与自身相等
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof BoDefRelPo)) {
			return false;
		}
		BoDefRelPo other = (BoDefRelPo) obj;
		// Two relations with a null id are never equal, even with identical fields. The instanceof
		// check lets a subclass with the same id compare equal.
		return id != null && id.equals(other.id);
	}

	@Override
	public int hashCode() {
		// Uses the identity hash while id is null, in line with equals. Setting the id after the
		// object is in a hash set changes its hash code.
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

}
