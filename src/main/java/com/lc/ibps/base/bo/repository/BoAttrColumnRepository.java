/*
 * Repository contract for the mappings between business-object attributes and table columns,
 * queried either by definition id or by table id.
 */
package com.lc.ibps.base.bo.repository;

import java.util.List;

import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.framework.repository.IRepository;

/**
 * <pre>
 * 描述：业务对象属性与字段映射 仓库接口
 * </pre>
 */
public interface BoAttrColumnRepository extends IRepository<String, BoAttrColumnPo> {

	List<BoAttrColumnPo> findByDefId(String defId);

	List<BoAttrColumnPo> findByTableId(String tableId);

}
