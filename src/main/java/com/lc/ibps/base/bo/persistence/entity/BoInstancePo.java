/*
 * Persistent business-object instance holding its definition ID and its data as a JSON string;
 * DataObjectModelBuilder copies its id and data into a DataObjectModel.
 */
package com.lc.ibps.base.bo.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：业务对象实例（JSON）持久化对象
 * </pre>
 */
public class BoInstancePo extends AbstractPo<String> {

	private static final long serialVersionUID = 5342860125148036761L;

	/** 业务对象定义ID */
	protected String defId;
	/** 实例数据（JSON） */
	protected String data;

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

}
