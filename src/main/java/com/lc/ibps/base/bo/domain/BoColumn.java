/*
 * Spring domain service for business table columns. It supplies the lazily injected DAO, the query
 * DAO and the entity class to the AbstractDomain base. Single-row lookups use the query DAO's get,
 * which is also registered on the base. Entries use the "ibps.bo" cache name, like the other
 * business object domain services here.
 */
package com.lc.ibps.base.bo.domain;

import java.util.function.Function;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.bo.persistence.dao.BoColumnDao;
import com.lc.ibps.base.bo.persistence.dao.BoColumnQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

/**
 * <pre>
 * 描述：业务表字段 领域服务
 * </pre>
 */
@Service
public class BoColumn extends AbstractDomain<String, BoColumnPo> {

	private static final long serialVersionUID = 2948016620437758713L;

	@Resource
	@Lazy
	private BoColumnDao boColumnDao;
	@Resource
	@Lazy
	private BoColumnQueryDao boColumnQueryDao;

	@Override
	protected void init() {

	}

	@Override
	public Class<BoColumnPo> getPoClass() {
		return BoColumnPo.class;
	}

	@Override
	protected IDao<String, BoColumnPo> getInternalDao() {
		return boColumnDao;
	}

	@Override
	protected IQueryDao<String, BoColumnPo> getInternalQueryDao() {
		return boColumnQueryDao;
	}

	@Override
	protected Function<String, BoColumnPo> getInternalFunctionGet() {
		// Besides being returned, the lookup is registered on the base through setFunctionGet.
		Function<String, BoColumnPo> functionGet = boColumnQueryDao::get;
		setFunctionGet(functionGet);
		return functionGet;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bo";
	}

	/**
	 * 按表ID删除字段
	 */
	public void deleteByTableId(String tableId) {
		// Deletes through the DAO statement keyed "deleteByTableId", so the rows are matched by
		// their table, not by column ID.
		getDao().deleteByKey("deleteByTableId", tableId);
	}

}
