/*
 * Base for write-side domain services: writes go through the DAO from getInternalDao, and updates
 * and deletes also evict the entity's cache entry under the key AbstractRepository reads. At bean
 * initialization, initDomain lets the subclass register its by-id lookup, which save uses to
 * choose between create and update.
 */
package com.lc.ibps.base.framework.domain;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.PostConstruct;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.cache.CacheSupport;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：领域服务基类：新增、更新、删除，并清理对应缓存
 * </pre>
 */
public abstract class AbstractDomain<PK extends Serializable, P extends AbstractPo<PK>> extends CacheSupport<P> implements Serializable {

	private static final long serialVersionUID = -2465113985741325713L;

	private transient Function<PK, P> functionGet;

	@PostConstruct
	public void initDomain() {
		// The return value is discarded; save only sees a lookup that the subclass registered
		// through setFunctionGet.
		getInternalFunctionGet();
		init();
	}

	protected abstract void init();

	protected abstract IDao<PK, P> getInternalDao();

	protected abstract IQueryDao<PK, P> getInternalQueryDao();

	/**
	 * 按主键取实体的函数，子类用setFunctionGet登记
	 */
	protected abstract Function<PK, P> getInternalFunctionGet();

	protected void setFunctionGet(Function<PK, P> functionGet) {
		this.functionGet = functionGet;
	}

	public IDao<PK, P> getDao() {
		return getInternalDao();
	}

	/**
	 * 不存在则新增，否则更新
	 */
	public void save(P po) {
		// An empty id always leads to create; otherwise the registered lookup decides, and a null
		// result also leads to create.
		if (BeanUtils.isEmpty(po.getId()) || functionGet.apply(po.getId()) == null) {
			create(po);
		} else {
			update(po);
		}
	}

	/**
	 * 新增，主键为空时生成
	 */
	@SuppressWarnings("unchecked")
	public void create(P po) {
		if (BeanUtils.isEmpty(po.getId())) {
			// Generated ids are snowflake strings, so this branch fits entities whose key type is
			// String.
			po.setId((PK) UniqueIdUtil.getId());
		}
		getDao().create(po);
	}

	public void createBatch(List<P> list) {
		for (P po : list) {
			create(po);
		}
	}

	public void update(P po) {
		// Evicts before writing, so the old entry is already gone even if the write then throws.
		evict(po.getId());
		updateInternal(po);
	}

	protected void updateInternal(P po) {
		getDao().update(po);
	}

	public void updateBatch(List<P> list) {
		for (P po : list) {
			update(po);
		}
	}

	/**
	 * 按语句键更新，并清理涉及主键的缓存
	 */
	public void update(String sqlKey, List<PK> ids, Map<String, Object> params) {
		getDao().updateByKey(sqlKey, params);
		// Only the listed ids are evicted, so the list must name every row the statement changes.
		for (PK id : ids) {
			evict(id);
		}
	}

	public void delete(PK id) {
		deleteInternal(id);
	}

	/**
	 * 删除并清理缓存
	 */
	protected void deleteInternal(PK id) {
		getDao().delete(id);
		evict(id);
	}

	public void evict(PK pk) {
		if (isCacheOpenning()) {
			getCache().evict(getCacheName(), getPKString(String.valueOf(pk)));
		}
	}

}
