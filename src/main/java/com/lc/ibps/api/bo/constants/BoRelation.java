/*
 * Business object relation kinds, each mapped to its lowercase stored string: onetoone or
 * onetomany.
 */
package com.lc.ibps.api.bo.constants;

/**
 * <pre>
 * 描述：业务对象关系
 * </pre>
 */
public enum BoRelation {

	ONE2ONE("onetoone"),
	ONE2MANY("onetomany");

	private final String value;

	BoRelation(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
