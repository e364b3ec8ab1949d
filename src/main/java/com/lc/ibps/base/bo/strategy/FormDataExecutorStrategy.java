package com.lc.ibps.base.bo.strategy;

import java.util.List;

import com.lc.ibps.base.bo.model.DataObjectModel;

/**
 * <pre>
 * 描述：保存业务数据时，在生成的新增/修改SQL之外子表还需执行的SQL
 * </pre>
 */
public interface FormDataExecutorStrategy {

	/**
	 * 生成需执行的SQL，无则返回空列表
	 */
	List<String> execute(DataObjectModel dataObject);

}
