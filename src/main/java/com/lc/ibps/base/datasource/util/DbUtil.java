/*
 * Answers which database type and which table-name letter case apply to a data-source alias. Types
 * come from the IDataSource bean, and case settings come from configuration through AppUtil. The
 * type lookups treat a blank alias as the default data source, while the case lookup by alias
 * falls back to the global setting; fieldNameUpperOrLowerCase applies a case setting to a name.
 */
package com.lc.ibps.base.datasource.util;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.config.IDataSource;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;

/**
 * <pre>
 * 描述：数据库类型与业务表名大小写
 * </pre>
 */
public class DbUtil {

	private DbUtil() {
	}

	/**
	 * 当前线程数据源的数据库类型
	 */
	public static String getCurDBtype() {
		// When no alias is set on the thread, getDBtypeByAliases resolves the default alias.
		return getDBtypeByAliases(DbContextHolder.getDataSource());
	}

	public static String getDBtypeByAliases(String dsAlias) {
		String alias = StringUtil.isBlank(dsAlias) ? DataSourceUtil.getDefaultDsAlias() : dsAlias;
		// Gives null when the alias has no configured type.
		return AppUtil.getBean(IDataSource.class).getDbType(alias);
	}

	/**
	 * 业务表名及字段的大小写：upper、lower或不转换（配置business.table.case）
	 */
	public static String getBusinessTableUpperOrLower() {
		return AppUtil.getProperty("business.table.case", "");
	}

	/**
	 * 数据源的业务表大小写（配置db.&lt;别名&gt;.tableCase，缺省同business.table.case）
	 */
	public static String getBusinessTableUpperOrLowerByAlias(String dsAlias) {
		if (StringUtil.isBlank(dsAlias)) {
			return getBusinessTableUpperOrLower();
		}
		// For example, alias "crm" reads db.crm.tableCase, falls back to business.table.case, and
		// then to "".
		return AppUtil.getProperty(StringUtil.build("db.", dsAlias, ".tableCase"), getBusinessTableUpperOrLower());
	}

	public static String fieldNameUpperOrLowerCase(String upperOrLower, String fieldName) {
		// Matching ignores case, so "UPPER" also works. fieldNameUpperOrLowerCase("upper",
		// "user_id") gives "USER_ID", and any other setting, including "", returns the name
		// unchanged.
		if ("upper".equalsIgnoreCase(upperOrLower)) {
			return fieldName.toUpperCase();
		}
		if ("lower".equalsIgnoreCase(upperOrLower)) {
			return fieldName.toLowerCase();
		}
		return fieldName;
	}

}
