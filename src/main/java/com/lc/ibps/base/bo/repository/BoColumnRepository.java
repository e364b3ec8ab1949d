package com.lc.ibps.base.bo.repository;

import java.util.List;

import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.framework.repository.IRepository;

/**
 * <pre>
 * 描述：业务表字段 仓库接口
 * </pre>
 */
public interface BoColumnRepository extends IRepository<String, BoColumnPo> {

	/**
	 * 按表ID查询字段，返回可修改的列表
	 */
	List<BoColumnPo> findByTableId(String tableId);

	/**
	 * 按表ID查询字段（供业务表加载使用）
	 */
	List<BoColumnPo> findByTableId4Cache(String tableId);

}
