/*
 * Picks the target data source for each connection from the alias stored in DbContextHolder.
 */
package com.lc.ibps.base.datasource.dynamic;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * <pre>
 * 描述：按DbContextHolder切换的数据源，未设置时用默认别名
 * </pre>
 */
public class DynamicDataSource extends AbstractRoutingDataSource {

	/**
	 * Widened to public so that JdbcTemplateProvider can compare an alias with the current routing
	 * key.
	 */
	@Override
	public Object determineCurrentLookupKey() {
		String alias = DbContextHolder.getDataSource();
		// A null or blank alias routes to the configured default, so code that never switched uses
		// the default data source.
		return StringUtil.isBlank(alias) ? DataSourceUtil.getDefaultDsAlias() : alias;
	}

}
