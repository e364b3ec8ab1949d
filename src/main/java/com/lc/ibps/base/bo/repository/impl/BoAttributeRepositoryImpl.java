/*
 * Spring repository for business-object attributes; the base class works through the DAO from
 * getQueryDao, and findByDefId runs one named query.
 */
package com.lc.ibps.base.bo.repository.impl;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.domain.BoAttribute;
import com.lc.ibps.base.bo.persistence.dao.BoAttributeQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.repository.BoAttributeRepository;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;

/**
 * <pre>
 * 描述：业务对象属性 仓库实现
 * </pre>
 */
@Repository
public class BoAttributeRepositoryImpl extends AbstractRepository<String, BoAttributePo, BoAttribute> implements BoAttributeRepository {

	/**
	 * Resolved lazily through a Spring proxy, so the DAO bean is looked up on the first call.
	 */
	@Resource
	@Lazy
	private BoAttributeQueryDao boAttributeQueryDao;

	@Override
	public Class<BoAttributePo> getPoClass() {
		return BoAttributePo.class;
	}

	@Override
	protected IQueryDao<String, BoAttributePo> getQueryDao() {
		return boAttributeQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bo";
	}

	@Override
	public List<BoAttributePo> findByDefId(String defId) {
		// Returns whatever list the DAO query keyed findByDefId yields for the definition id.
		return getQueryDao().findByKey("findByDefId", b().a("defId", defId).p());
	}

}
