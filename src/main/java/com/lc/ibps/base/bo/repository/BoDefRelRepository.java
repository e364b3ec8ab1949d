/*
 * Repository contract for relations between business-object definitions, looked up by path
 * pattern, parent id, sub id, or parent id and sub id together.
 */
package com.lc.ibps.base.bo.repository;

import java.util.List;

import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.framework.repository.IRepository;

/**
 * <pre>
 * 描述：业务对象定义关系 仓库接口
 * </pre>
 */
public interface BoDefRelRepository extends IRepository<String, BoDefRelPo> {

	/**
	 * 按路径模糊查询（如 "%" + id）
	 */
	List<BoDefRelPo> findByPath(String pathLike);

	List<BoDefRelPo> findByPP(String parentId, String path);

	/**
	 * Returns a single relation rather than a list.
	 */
	BoDefRelPo getByPSID(String parentId, String subId);

	List<BoDefRelPo> findBySubId(String subId);

	List<BoDefRelPo> findByParentId(String parentId);

}
