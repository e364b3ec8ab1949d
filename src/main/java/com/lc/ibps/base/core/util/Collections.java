/*
 * Null-tolerant emptiness check for collections, where null counts as empty.
 */
package com.lc.ibps.base.core.util;

import java.util.Collection;

/**
 * <pre>
 * 描述：集合工具
 * </pre>
 */
public class Collections {

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

}
