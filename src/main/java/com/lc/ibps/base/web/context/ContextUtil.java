/*
 * Holds the current user id in a TransmittableThreadLocal, so it follows into TTL-wrapped tasks
 * and stays set until overwritten.
 */
package com.lc.ibps.base.web.context;

import com.alibaba.ttl.TransmittableThreadLocal;

/**
 * <pre>
 * 描述：当前线程的用户上下文
 * </pre>
 */
public class ContextUtil {

	private static final TransmittableThreadLocal<String> CURRENT_USER_ID = new TransmittableThreadLocal<>();

	public static String getCurrentUserId() {
		return CURRENT_USER_ID.get();
	}

	public static void setCurrentUserId(String userId) {
		CURRENT_USER_ID.set(userId);
	}

}
