/*
 * Lookup contract for data sources and their database types, keyed by an alias string.
 */
package com.lc.ibps.base.datasource.config;

import java.util.Map;

import javax.sql.DataSource;

/**
 * <pre>
 * 描述：配置中的数据源，按别名区分
 * </pre>
 */
public interface IDataSource {

	/**
	 * 数据源的数据库类型，未知别名返回null
	 */
	String getDbType(String alias);

	/**
	 * Returns the data source configured under the given alias.
	 */
	DataSource getDataSource(String alias);

	/**
	 * 别名到数据源的映射
	 */
	Map<Object, Object> getDataSources();

}
