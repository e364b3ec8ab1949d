/*
 * Spring repository for business-table columns. Both finders read from the database through the
 * DAO query keyed findByTableId, and the variant meant for table loading reuses it.
 */
package com.lc.ibps.base.bo.repository.impl;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.domain.BoColumn;
import com.lc.ibps.base.bo.persistence.dao.BoColumnQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.repository.BoColumnRepository;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;

/**
 * <pre>
 * 描述：业务表字段 仓库实现
 * </pre>
 */
@Repository
public class BoColumnRepositoryImpl extends AbstractRepository<String, BoColumnPo, BoColumn> implements BoColumnRepository {

	/**
	 * Injected as a lazy Spring proxy that is resolved on first use.
	 */
	@Resource
	@Lazy
	private BoColumnQueryDao boColumnQueryDao;

	@Override
	public Class<BoColumnPo> getPoClass() {
		return BoColumnPo.class;
	}

	@Override
	protected IQueryDao<String, BoColumnPo> getQueryDao() {
		return boColumnQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bo";
	}

	@Override
	public List<BoColumnPo> findByTableId(String tableId) {
		// Copies the DAO result into a new ArrayList, so the caller can change the list without
		// touching what the DAO returned.
		return new ArrayList<>(getQueryDao().findByKey("findByTableId", b().a("tableId", tableId).p()));
	}

	/**
	 * 不缓存字段列表，直接查询：字段按ID删除时不知其表ID，事务回滚时缓存也无法还原，缓存列表可能读到旧数据
	 */
	@Override
	public List<BoColumnPo> findByTableId4Cache(String tableId) {
		return findByTableId(tableId);
	}

}
