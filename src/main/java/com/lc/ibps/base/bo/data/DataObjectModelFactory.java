/*
 * Returns a new empty DataObjectModel when the format is blank, or equals "json" ignoring case and
 * surrounding spaces. Any other format, such as "xml", throws IllegalArgumentException.
 */
package com.lc.ibps.base.bo.data;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * <pre>
 * 描述：按业务对象的数据格式创建空的业务数据对象模型
 * </pre>
 */
public class DataObjectModelFactory {

	private DataObjectModelFactory() {
	}

	/**
	 * 数据格式为json或为空时返回空模型，其他格式不支持
	 */
	public static DataObjectModel get(String dataFormat) {
		if (StringUtil.isBlank(dataFormat) || "json".equalsIgnoreCase(dataFormat.trim())) {
			return new DataObjectModel();
		}
		throw new IllegalArgumentException(StringUtil.build("Unsupported data format: ", dataFormat));
	}

}
