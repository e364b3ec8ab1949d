/*
 * Spring repository for attribute-to-column mappings. The base class does the common work through
 * the DAO returned by getQueryDao, and the two finders run named DAO queries.
 */
package com.lc.ibps.base.bo.repository.impl;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.domain.BoAttrColumn;
import com.lc.ibps.base.bo.persistence.dao.BoAttrColumnQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.repository.BoAttrColumnRepository;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;

/**
 * <pre>
 * 描述：业务对象属性与字段映射 仓库实现
 * </pre>
 */
@Repository
public class BoAttrColumnRepositoryImpl extends AbstractRepository<String, BoAttrColumnPo, BoAttrColumn> implements BoAttrColumnRepository {

	@Resource
	@Lazy
	private BoAttrColumnQueryDao boAttrColumnQueryDao;

	@Override
	public Class<BoAttrColumnPo> getPoClass() {
		return BoAttrColumnPo.class;
	}

	@Override
	protected IQueryDao<String, BoAttrColumnPo> getQueryDao() {
		return boAttrColumnQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// The other business-object repositories in this package return the same name.
		return "ibps.bo";
	}

	@Override
	public List<BoAttrColumnPo> findByDefId(String defId) {
		// Runs the DAO query keyed findByDefId with the given definition id.
		return getQueryDao().findByKey("findByDefId", b().a("defId", defId).p());
	}

	@Override
	public List<BoAttrColumnPo> findByTableId(String tableId) {
		return getQueryDao().findByKey("findByTableId", b().a("tableId", tableId).p());
	}

}
