/*
 * Turns a business-object definition into text and parses such text back into a definition.
 */
package com.lc.ibps.base.bo.strategy;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;

/**
 * <pre>
 * 描述：业务对象定义与文本互转策略（含属性与子对象树）
 * </pre>
 */
public interface BoDefStrategy {

	String load(BoDefPo boDef);

	BoDefPo parse(String str);

}
