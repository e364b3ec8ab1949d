/*
 * Keeps the current data-source alias and database type for each thread, in two values that are
 * set and cleared together.
 */
package com.lc.ibps.base.datasource.dynamic;

import com.alibaba.ttl.TransmittableThreadLocal;

/**
 * <pre>
 * 描述：当前线程使用的数据源别名和数据库类型
 * </pre>
 */
public class DbContextHolder {

	/**
	 * Unlike a plain ThreadLocal, TransmittableThreadLocal can carry the value into tasks run by
	 * TTL-wrapped thread pools.
	 */
	private static final ThreadLocal<String> ALIAS = new TransmittableThreadLocal<>();
	private static final ThreadLocal<String> DB_TYPE = new TransmittableThreadLocal<>();

	private DbContextHolder() {
	}

	public static void setDataSource(String alias, String dbType) {
		ALIAS.set(alias);
		DB_TYPE.set(dbType);
	}

	public static String getDataSource() {
		return ALIAS.get();
	}

	public static String getDbType() {
		return DB_TYPE.get();
	}

	/**
	 * Call this once the switched work is done; otherwise a pooled thread keeps the alias for its
	 * next task.
	 */
	public static void clearDataSource() {
		ALIAS.remove();
		DB_TYPE.remove();
	}

}
