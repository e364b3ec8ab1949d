/*
 * Carries one generated SQL statement with its arguments and routing details. param holds a single
 * argument array for queries and counts; params holds a list of arrays for insert, update and
 * delete. It also records the data source alias, whether the statement targets the main table, the
 * main record's key and the operation.
 */
package com.lc.ibps.base.bo.model;

import java.util.List;

/**
 * <pre>
 * 描述：SQL语句及其参数
 * param：查询/计数语句的参数；params：新增/修改/删除语句的参数
 * </pre>
 */
public class SqlMapVo {

	/** SQL语句 */
	private String sql;
	/** 查询、计数语句的参数 */
	private Object[] param;
	/** 新增、修改、删除语句的参数 */
	private List<Object[]> params;
	/** 数据源别名 */
	private String dsAlias;
	/** 是否主表 */
	private boolean main;
	/** 主表数据主键 */
	private String mainKey;
	/** 操作 */
	private String op;

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public Object[] getParam() {
		return param;
	}

	public void setParam(Object[] param) {
		this.param = param;
	}

	public List<Object[]> getParams() {
		// Null until set; no empty list is created by default.
		return params;
	}

	public void setParams(List<Object[]> params) {
		this.params = params;
	}

	public String getDsAlias() {
		return dsAlias;
	}

	public void setDsAlias(String dsAlias) {
		this.dsAlias = dsAlias;
	}

	public boolean isMain() {
		// Defaults to false, so the statement counts as a sub-table statement unless setMain(true)
		// is called.
		return main;
	}

	public void setMain(boolean main) {
		this.main = main;
	}

	public String getMainKey() {
		return mainKey;
	}

	public void setMainKey(String mainKey) {
		this.mainKey = mainKey;
	}

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

}
