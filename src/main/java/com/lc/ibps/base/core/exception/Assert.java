/*
 * Throws a BaseException carrying the given code and message when the checked object is null.
 */
package com.lc.ibps.base.core.exception;

/**
 * <pre>
 * 描述：断言工具，不满足时抛出 BaseException
 * </pre>
 */
public class Assert {

	public static void notNull(Object obj, String message, int code) {
		if (obj == null) {
			throw new BaseException(code, message);
		}
	}

}
