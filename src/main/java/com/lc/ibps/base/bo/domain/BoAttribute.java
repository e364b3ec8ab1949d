/*
 * Spring domain service for business object attributes. It wires a lazily injected DAO and query
 * DAO and the entity class into the AbstractDomain base. Reads by key go through the query DAO's
 * get, which is also registered on the base. Entries use the "ibps.bo" cache name shared with the
 * other business object domain services.
 */
package com.lc.ibps.base.bo.domain;

import java.util.function.Function;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.bo.persistence.dao.BoAttributeDao;
import com.lc.ibps.base.bo.persistence.dao.BoAttributeQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

/**
 * <pre>
 * 描述：业务对象属性 领域服务
 * </pre>
 */
@Service
public class BoAttribute extends AbstractDomain<String, BoAttributePo> {

	private static final long serialVersionUID = 4127753362416081933L;

	@Resource
	@Lazy
	private BoAttributeDao boAttributeDao;
	@Resource
	@Lazy
	private BoAttributeQueryDao boAttributeQueryDao;

	@Override
	protected void init() {

	}

	@Override
	public Class<BoAttributePo> getPoClass() {
		return BoAttributePo.class;
	}

	@Override
	protected IDao<String, BoAttributePo> getInternalDao() {
		return boAttributeDao;
	}

	@Override
	protected IQueryDao<String, BoAttributePo> getInternalQueryDao() {
		return boAttributeQueryDao;
	}

	@Override
	protected Function<String, BoAttributePo> getInternalFunctionGet() {
		// The method reference is also handed to setFunctionGet, so calling this has a side effect
		// on the base.
		Function<String, BoAttributePo> functionGet = boAttributeQueryDao::get;
		setFunctionGet(functionGet);
		return functionGet;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bo";
	}

	/**
	 * 按定义ID删除属性
	 */
	public void deleteByDefId(String defId) {
		// Runs the DAO statement keyed "deleteByDefId" with the definition ID, removing attributes
		// by definition rather than by their own IDs.
		getDao().deleteByKey("deleteByDefId", defId);
	}

}
