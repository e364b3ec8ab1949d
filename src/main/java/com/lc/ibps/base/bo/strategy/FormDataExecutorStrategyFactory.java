/*
 * Fetches the FormDataExecutorStrategy bean from the Spring context on every call; the private
 * constructor blocks instances.
 */
package com.lc.ibps.base.bo.strategy;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * <pre>
 * 描述：取子表SQL生成策略（Spring Bean）
 * </pre>
 */
public class FormDataExecutorStrategyFactory {

	private FormDataExecutorStrategyFactory() {
	}

	public static FormDataExecutorStrategy get() {
		return AppUtil.getBean(FormDataExecutorStrategy.class);
	}

}
