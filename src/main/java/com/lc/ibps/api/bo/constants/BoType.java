/*
 * Business object types, object or out, each with its lowercase string value.
 */
package com.lc.ibps.api.bo.constants;

/**
 * <pre>
 * 描述：业务对象类型
 * </pre>
 */
public enum BoType {

	OBJECT("object"),
	OUT("out");

	private final String value;

	BoType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
