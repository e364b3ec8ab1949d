package com.lc.ibps.base.bo.strategy;

import com.lc.ibps.base.bo.persistence.vo.BoDefImpExpVo;

/**
 * <pre>
 * 描述：业务对象定义导入导出策略
 * </pre>
 */
public interface BoDefIepStrategy {

	/**
	 * 解析导出文本为导入导出对象，关系路径为业务对象编码
	 */
	BoDefImpExpVo parse(String xml);

	/**
	 * 将导入导出对象写为文本，不含ID，关系路径转为业务对象编码
	 */
	String load(BoDefImpExpVo vo);

}
