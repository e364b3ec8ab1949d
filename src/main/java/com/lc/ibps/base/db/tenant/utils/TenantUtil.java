/*
 * Reports tenant mode from the tenant.enabled property, which defaults to false; only the text
 * true, in any letter case, turns it on.
 */
package com.lc.ibps.base.db.tenant.utils;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * <pre>
 * 描述：租户开关（配置 tenant.enabled，默认关闭）
 * </pre>
 */
public class TenantUtil {

	public static boolean isTenantEnabled() {
		return Boolean.parseBoolean(AppUtil.getProperty("tenant.enabled", "false"));
	}

}
