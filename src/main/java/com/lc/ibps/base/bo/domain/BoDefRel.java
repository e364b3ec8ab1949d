/*
 * Spring domain service for relations between business object definitions. It supplies the lazily
 * injected DAO, the query DAO and the entity class to the AbstractDomain base. Single-row lookups
 * use the query DAO's get, which is also registered on the base. Entries use the "ibps.bo" cache
 * name. Three bulk deletes select relations by child definition, by parent definition, or by path.
 */
package com.lc.ibps.base.bo.domain;

import java.util.function.Function;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.bo.persistence.dao.BoDefRelDao;
import com.lc.ibps.base.bo.persistence.dao.BoDefRelQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

/**
 * <pre>
 * 描述：业务对象定义关系 领域服务
 * </pre>
 */
@Service
public class BoDefRel extends AbstractDomain<String, BoDefRelPo> {

	private static final long serialVersionUID = 6625873170186307311L;

	@Resource
	@Lazy
	private BoDefRelDao boDefRelDao;
	@Resource
	@Lazy
	private BoDefRelQueryDao boDefRelQueryDao;

	@Override
	protected void init() {

	}

	@Override
	public Class<BoDefRelPo> getPoClass() {
		return BoDefRelPo.class;
	}

	@Override
	protected IDao<String, BoDefRelPo> getInternalDao() {
		return boDefRelDao;
	}

	@Override
	protected IQueryDao<String, BoDefRelPo> getInternalQueryDao() {
		return boDefRelQueryDao;
	}

	@Override
	protected Function<String, BoDefRelPo> getInternalFunctionGet() {
		// Registered on the base through setFunctionGet as well as returned.
		Function<String, BoDefRelPo> functionGet = boDefRelQueryDao::get;
		setFunctionGet(functionGet);
		return functionGet;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bo";
	}

	/**
	 * 按子定义ID删除关系
	 */
	public void deleteBySubId(String subId) {
		// DAO statement key "deleteBySubId": rows are matched on the child side of the relation.
		getDao().deleteByKey("deleteBySubId", subId);
	}

	/**
	 * 按父定义ID删除关系
	 */
	public void deleteByParentId(String parentId) {
		// DAO statement key "deleteByParentId": rows are matched on the parent side, the
		// counterpart of deleteBySubId.
		getDao().deleteByKey("deleteByParentId", parentId);
	}

	/**
	 * 按路径删除关系
	 */
	public void deleteByPath(String path) {
		// DAO statement key "deleteByPath"; the path string is passed to the DAO unchanged.
		getDao().deleteByKey("deleteByPath", path);
	}

}
