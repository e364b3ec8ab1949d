/*
 * Treats a data source alias as authorized when it is non-blank and the IDataSource bean reports a
 * database type for it.
 */
package com.lc.ibps.saas.utils;

import org.apache.commons.lang3.StringUtils;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.datasource.config.IDataSource;

/**
 * <pre>
 * 描述：租户数据源授权判断：已配置的数据源别名视为已授权
 * </pre>
 */
public class TenantDatasourceUtil {

	public static boolean isAuth(String dsAlias) {
		if (StringUtils.isBlank(dsAlias)) {
			return false;
		}
		return AppUtil.getBean(IDataSource.class).getDbType(dsAlias) != null;
	}

}
