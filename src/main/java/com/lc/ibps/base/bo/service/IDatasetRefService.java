package com.lc.ibps.base.bo.service;

/**
 * <pre>
 * 描述：数据集模块对表的引用
 * </pre>
 */
public interface IDatasetRefService {

	/**
	 * 表是否被数据集引用
	 */
	boolean isRefTable(String tableName);

}
