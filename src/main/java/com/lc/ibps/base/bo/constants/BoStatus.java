/*
 * Business object definition status; only ACTIVED exists, with value actived.
 */
package com.lc.ibps.base.bo.constants;

/**
 * <pre>
 * 描述：业务对象定义状态
 * </pre>
 */
public enum BoStatus {

	ACTIVED("actived");

	private final String value;

	BoStatus(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

}
