/*
 * Gives AbstractBoDefStrategy a fresh Jackson ObjectMapper, so definitions are read and written as
 * JSON.
 */
package com.lc.ibps.base.bo.strategy.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.bo.constants.DataFormat;

/**
 * <pre>
 * 描述：业务对象定义与JSON互转（日期写为时间戳，解析后与原对象一致）
 * </pre>
 */
public class JsonBoDefStrategy extends AbstractBoDefStrategy {

	public JsonBoDefStrategy() {
		super(new ObjectMapper(), DataFormat.JSON);
	}

}
