/*
 * Repository contract for business-object attributes, adding a lookup of all attributes that
 * belong to one definition id.
 */
package com.lc.ibps.base.bo.repository;

import java.util.List;

import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.framework.repository.IRepository;

/**
 * <pre>
 * 描述：业务对象属性 仓库接口
 * </pre>
 */
public interface BoAttributeRepository extends IRepository<String, BoAttributePo> {

	List<BoAttributePo> findByDefId(String defId);

}
