package com.lc.ibps.form.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import com.lc.ibps.api.bo.service.IBoFormService;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;

/**
 * <pre>
 * 描述：替身（stand-in），代替平台的表单模块：只在日志中记下哪个业务对象的表单需要刷新
 * </pre>
 */
@Service
public class BoFormServiceStub implements IBoFormService {

	private static final Logger LOGGER = LoggerFactory.getLogger(BoFormServiceStub.class);

	@Override
	public void updateForm(BoDefPo boDef) {
		LOGGER.info("Forms bound to bo [{}] version [{}] are to be refreshed.", boDef.getCode(), boDef.getVersion());
	}

}
