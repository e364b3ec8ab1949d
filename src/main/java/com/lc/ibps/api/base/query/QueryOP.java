/*
 * Query operators, each carrying its SQL symbol; only EQUAL ("=") exists.
 */
package com.lc.ibps.api.base.query;

/**
 * <pre>
 * 描述：查询条件操作符
 * </pre>
 */
public enum QueryOP {

	EQUAL("=");

	private final String value;

	QueryOP(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

}
