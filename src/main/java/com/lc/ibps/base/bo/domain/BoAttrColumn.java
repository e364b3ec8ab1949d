/*
 * Spring domain service for the mapping between business object attributes and table columns. It
 * plugs its DAO, its query DAO and its entity class into the AbstractDomain base. Both DAOs are
 * injected lazily through @Lazy proxies. Single-row lookups use the query DAO's get, which is also
 * registered with the base. Entries use the "ibps.bo" cache name, which the other business object
 * domain services here share.
 */
package com.lc.ibps.base.bo.domain;

import java.util.function.Function;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.bo.persistence.dao.BoAttrColumnDao;
import com.lc.ibps.base.bo.persistence.dao.BoAttrColumnQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

/**
 * <pre>
 * 描述：业务对象属性与字段映射 领域服务
 * </pre>
 */
@Service
public class BoAttrColumn extends AbstractDomain<String, BoAttrColumnPo> {

	private static final long serialVersionUID = -3320761460513922704L;

	@Resource
	@Lazy
	private BoAttrColumnDao boAttrColumnDao;
	@Resource
	@Lazy
	private BoAttrColumnQueryDao boAttrColumnQueryDao;

	@Override
	protected void init() {

	}

	@Override
	public Class<BoAttrColumnPo> getPoClass() {
		return BoAttrColumnPo.class;
	}

	@Override
	protected IDao<String, BoAttrColumnPo> getInternalDao() {
		return boAttrColumnDao;
	}

	@Override
	protected IQueryDao<String, BoAttrColumnPo> getInternalQueryDao() {
		return boAttrColumnQueryDao;
	}

	@Override
	protected Function<String, BoAttrColumnPo> getInternalFunctionGet() {
		// Calling this also registers the lookup on the base through setFunctionGet, not only
		// returns it.
		Function<String, BoAttrColumnPo> functionGet = boAttrColumnQueryDao::get;
		setFunctionGet(functionGet);
		return functionGet;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bo";
	}

	/**
	 * 按定义ID删除属性与字段映射
	 */
	public void deleteByDefId(String defId) {
		// Uses the DAO's deleteByKey with the statement key "deleteByDefId" and the definition ID
		// as its single argument.
		getDao().deleteByKey("deleteByDefId", defId);
	}

}
