/*
 * Returns the one shared JSON adapter when the data type is "json" in any letter case. Every other
 * type throws IllegalArgumentException, and so does null, because the comparison is made on the
 * literal.
 */
package com.lc.ibps.base.bo.adapter;

import com.lc.ibps.base.bo.adapter.impl.JsonBoModelAdapter;
import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * <pre>
 * 描述：按数据类型取业务数据对象模型适配器
 * </pre>
 */
public class BoModelAdapterFactory {

	private static final BoModelAdapter JSON = new JsonBoModelAdapter();

	private BoModelAdapterFactory() {
	}

	/**
	 * 数据类型为json时返回JSON适配器，其他类型不支持
	 */
	public static BoModelAdapter get(String dataType) {
		if ("json".equalsIgnoreCase(dataType)) {
			return JSON;
		}
		throw new IllegalArgumentException(StringUtil.build("Unsupported data type: ", dataType));
	}

}
