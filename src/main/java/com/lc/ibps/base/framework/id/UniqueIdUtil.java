/*
 * Produces globally unique ids as snowflake numbers in text form, using Hutool.
 */
package com.lc.ibps.base.framework.id;

import cn.hutool.core.util.IdUtil;

/**
 * <pre>
 * 描述：全局唯一 ID（雪花算法，按时间递增）
 * </pre>
 */
public class UniqueIdUtil {

	public static String getId() {
		return IdUtil.getSnowflakeNextIdStr();
	}

}
