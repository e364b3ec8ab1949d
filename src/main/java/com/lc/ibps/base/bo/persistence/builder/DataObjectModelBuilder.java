/*
 * Fills a caller-supplied DataObjectModel from a BoDefPo definition and an optional BoInstancePo,
 * then returns that same model object.
 */
package com.lc.ibps.base.bo.persistence.builder;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;

/**
 * <pre>
 * 描述：由业务对象定义和JSON实例填充业务数据对象模型
 * </pre>
 */
public class DataObjectModelBuilder {

	private DataObjectModelBuilder() {
	}

	/**
	 * 设置定义；实例不为空时设置其主键和数据
	 */
	public static DataObjectModel build(DataObjectModel dataObject, BoInstancePo po, BoDefPo boDef) {
		dataObject.setBoDef(boDef);
		dataObject.setDefId(boDef.getId());
		dataObject.setSaveType(boDef.getSaveType());
		// A null po leaves the model's id and data as they were; boDef is dereferenced with no
		// check, so it must be non-null.
		if (po != null) {
			dataObject.setId(po.getId());
			dataObject.setData(po.getData());
		}
		return dataObject;
	}

}
