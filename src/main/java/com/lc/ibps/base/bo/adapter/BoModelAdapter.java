package com.lc.ibps.base.bo.adapter;

import com.lc.ibps.base.bo.model.DataObjectModel;

/**
 * <pre>
 * 描述：把数据装入业务数据对象模型的适配器
 * </pre>
 */
public interface BoModelAdapter {

	/**
	 * 把数据合并到模型已有的数据中，数据为null时不变
	 */
	void loadData(Object data, DataObjectModel model);

}
