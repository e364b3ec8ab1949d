/*
 * Carries a business object definition ID and code for code validation. The same structure nests
 * for each sub-object, so one instance can describe a whole definition tree.
 */
package com.lc.ibps.base.bo.model;

import java.util.List;

/**
 * <pre>
 * 描述：业务对象编码校验对象
 * </pre>
 */
public class CheckCodeVo {

	/** 业务对象定义ID */
	private String boDefId;
	/** 业务对象编码 */
	private String boCode;
	/** 子对象校验列表 */
	private List<CheckCodeVo> subCheckCodeVoList;

	public String getBoDefId() {
		return boDefId;
	}

	public void setBoDefId(String boDefId) {
		this.boDefId = boDefId;
	}

	public String getBoCode() {
		return boCode;
	}

	public void setBoCode(String boCode) {
		this.boCode = boCode;
	}

	public List<CheckCodeVo> getSubCheckCodeVoList() {
		// Null until set; no empty list is created by default.
		return subCheckCodeVoList;
	}

	public void setSubCheckCodeVoList(List<CheckCodeVo> subCheckCodeVoList) {
		this.subCheckCodeVoList = subCheckCodeVoList;
	}

}
