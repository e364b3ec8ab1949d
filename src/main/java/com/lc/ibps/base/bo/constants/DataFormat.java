/*
 * Business object data formats, xml or json, each with its lowercase value.
 */
package com.lc.ibps.base.bo.constants;

/**
 * <pre>
 * 描述：业务对象数据格式
 * </pre>
 */
public enum DataFormat {

	XML("xml"),
	JSON("json");

	private final String value;

	DataFormat(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

}
