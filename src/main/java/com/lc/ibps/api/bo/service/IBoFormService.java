package com.lc.ibps.api.bo.service;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;

/**
 * <pre>
 * 描述：表单模块对业务对象变更的处理
 * </pre>
 */
public interface IBoFormService {

	/**
	 * 业务对象保存后，刷新绑定它的表单
	 */
	void updateForm(BoDefPo boDef);

}
