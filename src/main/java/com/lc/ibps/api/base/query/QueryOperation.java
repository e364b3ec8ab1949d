package com.lc.ibps.api.base.query;

/**
 * <pre>
 * 描述：字段类型对应的 MyBatis 参数 jdbcType 后缀（接在 #{pN 之后）
 * </pre>
 */
public enum QueryOperation {

	/**
	 * Each suffix starts with a comma so it can follow the parameter name directly, e.g. "#{p1" +
	 * ",jdbcType=TIMESTAMP" + "}".
	 */
	D(",jdbcType=TIMESTAMP"),
	L(",jdbcType=NUMERIC");

	private final String jdbcType;

	QueryOperation(String jdbcType) {
		this.jdbcType = jdbcType;
	}

	public String jdbcType() {
		return jdbcType;
	}

}
