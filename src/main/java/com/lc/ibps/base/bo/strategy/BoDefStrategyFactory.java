/*
 * Picks the text conversion for a definition from its data format.
 */
package com.lc.ibps.base.bo.strategy;

import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.strategy.impl.JsonBoDefStrategy;
import com.lc.ibps.base.bo.strategy.impl.XmlBoDefStrategy;

/**
 * <pre>
 * 描述：按数据格式取业务对象定义转换策略
 * </pre>
 */
public class BoDefStrategyFactory {

	/**
	 * Built once and handed to every caller.
	 */
	private static final BoDefStrategy XML = new XmlBoDefStrategy();
	private static final BoDefStrategy JSON = new JsonBoDefStrategy();

	/**
	 * 格式为空时返回null
	 */
	public static BoDefStrategy get(DataFormat dataFormat) {
		if (dataFormat == null) {
			return null;
		}
		// Any format other than XML gets the JSON strategy.
		return dataFormat == DataFormat.XML ? XML : JSON;
	}

}
