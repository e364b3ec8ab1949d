/*
 * Business object save types; only DEPLOY exists, with value deploy.
 */
package com.lc.ibps.base.bo.constants;

/**
 * <pre>
 * 描述：业务对象保存类型
 * </pre>
 */
public enum SaveType {

	DEPLOY("deploy");

	private final String value;

	SaveType(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

}
