/*
 * Keeps a per-thread set of region:key strings changed in the running Spring transaction.
 * isNotTransactionData lets callers keep those keys out of cache reads and writes, and the set is
 * dropped when the transaction completes.
 */
package com.lc.ibps.base.framework.tx;

import java.util.HashSet;
import java.util.Set;

import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * <pre>
 * 描述：记录当前事务中变更的缓存键，事务结束前这些键不读写缓存
 * </pre>
 */
public class TransactionHelper {

	private static final ThreadLocal<Set<String>> TRANSACTION_DATA = new TransmittableThreadLocal<>();

	private TransactionHelper() {
	}

	public static void addTransactionData(String cacheName, String pkString) {
		// Outside an active transaction synchronization nothing is recorded, since no completion
		// hook could clear the set.
		if (!TransactionSynchronizationManager.isSynchronizationActive()) {
			return;
		}
		Set<String> keys = TRANSACTION_DATA.get();
		if (keys == null) {
			keys = new HashSet<>();
			TRANSACTION_DATA.set(keys);
			// The hook is registered only when the set is first created, so once per transaction;
			// afterCompletion runs after both commit and rollback.
			TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
				@Override
				public void afterCompletion(int status) {
					TRANSACTION_DATA.remove();
				}
			});
		}
		keys.add(StringUtil.build(cacheName, ":", pkString));
	}

	public static boolean isNotTransactionData(String cacheName, String pkString) {
		Set<String> keys = TRANSACTION_DATA.get();
		return keys == null || !keys.contains(StringUtil.build(cacheName, ":", pkString));
	}

}
