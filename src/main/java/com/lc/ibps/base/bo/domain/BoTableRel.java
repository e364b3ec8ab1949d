package com.lc.ibps.base.bo.domain;

import java.util.function.Function;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.bo.persistence.dao.BoTableRelDao;
import com.lc.ibps.base.bo.persistence.dao.BoTableRelQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

/**
 * <pre>
 * 描述：业务表关系 领域服务
 * </pre>
 */
@Service
public class BoTableRel extends AbstractDomain<String, BoTableRelPo> {

	private static final long serialVersionUID = -1859027364472150219L;

	@Resource
	@Lazy
	private BoTableRelDao boTableRelDao;
	@Resource
	@Lazy
	private BoTableRelQueryDao boTableRelQueryDao;

	@Override
	protected void init() {

	}

	@Override
	public Class<BoTableRelPo> getPoClass() {
		return BoTableRelPo.class;
	}

	@Override
	protected IDao<String, BoTableRelPo> getInternalDao() {
		return boTableRelDao;
	}

	@Override
	protected IQueryDao<String, BoTableRelPo> getInternalQueryDao() {
		return boTableRelQueryDao;
	}

	@Override
	protected Function<String, BoTableRelPo> getInternalFunctionGet() {
		Function<String, BoTableRelPo> functionGet = boTableRelQueryDao::get;
		setFunctionGet(functionGet);
		return functionGet;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bo";
	}

	/**
	 * 按路径删除关系
	 */
	public void deleteByPath(String path) {
		// Removes every table relation under the given path.
		getDao().deleteByKey("deleteByPath", path);
	}

	/**
	 * 按父表ID删除关系
	 */
	public void deleteByParentId(String parentId) {
		// Removes every relation whose parent is the given table.
		getDao().deleteByKey("deleteByParentId", parentId);
	}

}
