/*
 * Base for persistent objects, holding the primary key and creator fields; the id is what the
 * DAOs, the domain's save logic and the cache keys use to identify a row.
 */
package com.lc.ibps.base.framework.persistence.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * <pre>
 * 描述：持久化对象基类，主键与创建信息
 * </pre>
 */
public abstract class AbstractPo<PK extends Serializable> implements Serializable {

	private static final long serialVersionUID = 3925418296574537618L;

	protected PK id;
	protected String createBy;
	protected Date createTime;

	public PK getId() {
		return id;
	}

	public void setId(PK id) {
		this.id = id;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

}
