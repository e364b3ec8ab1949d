/*
 * Business object states, new or exist, each with its lowercase string value.
 */
package com.lc.ibps.api.bo.constants;

/**
 * <pre>
 * 描述：业务对象状态（新建或已存在）
 * </pre>
 */
public enum BoState {

	NEW("new"),
	EXIST("exist");

	private final String value;

	BoState(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
