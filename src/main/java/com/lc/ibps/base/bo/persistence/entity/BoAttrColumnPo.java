/*
 * Persistent record that pairs a business-object attribute code with a table field name, scoped by
 * definition ID and table ID. Beyond the inherited AbstractPo base, it holds only plain String
 * fields with getters and setters.
 */
package com.lc.ibps.base.bo.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：业务对象属性与表字段映射持久化对象
 * </pre>
 */
public class BoAttrColumnPo extends AbstractPo<String> {

	/**
	 * Fixed serialization version; changing it stops earlier serialized instances from being read
	 * back.
	 */
	private static final long serialVersionUID = 832131522843562751L;

	/** 业务对象定义ID */
	protected String defId;
	/** 属性编码 */
	protected String attrCode;
	/** 字段名 */
	protected String fieldName;
	/** 表ID */
	protected String tableId;

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getAttrCode() {
		return attrCode;
	}

	public void setAttrCode(String attrCode) {
		this.attrCode = attrCode;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

}
