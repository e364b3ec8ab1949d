/*
 * Spring repository for business-table relations. The base class works through the DAO from
 * getQueryDao, and findByPP runs the DAO query of that name with a parent id and a path.
 */
package com.lc.ibps.base.bo.repository.impl;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.domain.BoTableRel;
import com.lc.ibps.base.bo.persistence.dao.BoTableRelQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.bo.repository.BoTableRelRepository;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;

/**
 * <pre>
 * 描述：业务表关系 仓库实现
 * </pre>
 */
@Repository
public class BoTableRelRepositoryImpl extends AbstractRepository<String, BoTableRelPo, BoTableRel> implements BoTableRelRepository {

	/**
	 * Lazily resolved Spring proxy for the DAO.
	 */
	@Resource
	@Lazy
	private BoTableRelQueryDao boTableRelQueryDao;

	@Override
	public Class<BoTableRelPo> getPoClass() {
		return BoTableRelPo.class;
	}

	@Override
	protected IQueryDao<String, BoTableRelPo> getQueryDao() {
		return boTableRelQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// Matches the cache name of the other business-object repositories in this package.
		return "ibps.bo";
	}

	@Override
	public List<BoTableRelPo> findByPP(String parentId, String path) {
		return getQueryDao().findByKey("findByPP", b().a("parentId", parentId).a("path", path).p());
	}

}
