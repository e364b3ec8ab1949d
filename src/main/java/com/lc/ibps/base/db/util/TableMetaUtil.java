/*
 * Resolves the JdbcTemplate for a data source alias by looking up the JdbcTemplateProvider bean
 * from the application context on every call.
 */
package com.lc.ibps.base.db.util;

import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.db.jdbc.JdbcTemplateProvider;

/**
 * <pre>
 * 描述：表元数据工具
 * </pre>
 */
public class TableMetaUtil {

	private TableMetaUtil() {
	}

	public static JdbcTemplate getJdbcTemplateByDsAlias(String dsAlias) {
		return AppUtil.getBean(JdbcTemplateProvider.class).getJdbcTemplate(dsAlias);
	}

}
