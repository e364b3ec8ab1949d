/*
 * Spring repository for relations between business-object definitions. Each finder passes its
 * arguments to a DAO query of the same name, and the base class handles the common work through
 * getQueryDao.
 */
package com.lc.ibps.base.bo.repository.impl;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.domain.BoDefRel;
import com.lc.ibps.base.bo.persistence.dao.BoDefRelQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.bo.repository.BoDefRelRepository;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;

/**
 * <pre>
 * 描述：业务对象定义关系 仓库实现
 * </pre>
 */
@Repository
public class BoDefRelRepositoryImpl extends AbstractRepository<String, BoDefRelPo, BoDefRel> implements BoDefRelRepository {

	/**
	 * Lazy Spring proxy; the DAO bean is resolved on first use.
	 */
	@Resource
	@Lazy
	private BoDefRelQueryDao boDefRelQueryDao;

	@Override
	public Class<BoDefRelPo> getPoClass() {
		return BoDefRelPo.class;
	}

	@Override
	protected IQueryDao<String, BoDefRelPo> getQueryDao() {
		return boDefRelQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bo";
	}

	@Override
	public List<BoDefRelPo> findByPath(String pathLike) {
		// The argument is passed unchanged, so any wildcards must already be in it.
		return getQueryDao().findByKey("findByPath", b().a("path", pathLike).p());
	}

	@Override
	public List<BoDefRelPo> findByPP(String parentId, String path) {
		// Sends both the parent id and the path to the query keyed findByPP.
		return getQueryDao().findByKey("findByPP", b().a("parentId", parentId).a("path", path).p());
	}

	@Override
	public BoDefRelPo getByPSID(String parentId, String subId) {
		// Uses getByKey, so one relation is returned for a parent and sub pair rather than a list.
		return getQueryDao().getByKey("getByPSID", b().a("parentId", parentId).a("subId", subId).p());
	}

	@Override
	public List<BoDefRelPo> findBySubId(String subId) {
		return getQueryDao().findByKey("findBySubId", b().a("subId", subId).p());
	}

	@Override
	public List<BoDefRelPo> findByParentId(String parentId) {
		return getQueryDao().findByKey("findByParentId", b().a("parentId", parentId).p());
	}

}
