/*
 * Repository contract for business-table relations, adding findByPP, which takes a parent id and a
 * path.
 */
package com.lc.ibps.base.bo.repository;

import java.util.List;

import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.framework.repository.IRepository;

/**
 * <pre>
 * 描述：业务表关系 仓库接口
 * </pre>
 */
public interface BoTableRelRepository extends IRepository<String, BoTableRelPo> {

	List<BoTableRelPo> findByPP(String parentId, String path);

}
