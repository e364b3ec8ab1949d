/*
 * Static holder for the default data-source alias; the class cannot be instantiated.
 */
package com.lc.ibps.base.datasource.dynamic;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * <pre>
 * 描述：数据源工具
 * </pre>
 */
public class DataSourceUtil {

	private DataSourceUtil() {
	}

	/**
	 * 默认数据源别名（配置db.default.alias）
	 */
	public static String getDefaultDsAlias() {
		// Falls back to "dataSourceDefault" when db.default.alias is not set.
		return AppUtil.getProperty("db.default.alias", "dataSourceDefault");
	}

}
