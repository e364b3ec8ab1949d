/*
 * Read-side base class: get serves entities from the J2Cache region it shares with the domain,
 * falls back to the query DAO on a miss, and stores what it loads. Three per-thread flags force
 * database reads, bypass the cache, or suppress storing; each stays set until its remove method is
 * called.
 */
package com.lc.ibps.base.framework.repository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.lc.ibps.base.core.util.BeanCopier;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.cache.CacheSupport;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：仓库基类：按主键读取（经缓存），按语句键查询
 * </pre>
 */
public abstract class AbstractRepository<PK extends Serializable, P extends AbstractPo<PK>, D> extends CacheSupport<P> implements IRepository<PK, P> {

	private final ThreadLocal<Boolean> forUpdate = new TransmittableThreadLocal<>();
	private final ThreadLocal<Boolean> skipCache = new TransmittableThreadLocal<>();
	private final ThreadLocal<Boolean> skipInternal = new TransmittableThreadLocal<>();

	protected abstract IQueryDao<PK, P> getQueryDao();

	/**
	 * 按主键读取；缓存打开时先读缓存，未命中则读库并放入缓存（setSkipInternal时不放）；setForUpdate时直接读库
	 */
	@SuppressWarnings("unchecked")
	@Override
	public P get(PK id) {
		if (BeanUtils.isEmpty(id)) {
			return null;
		}
		// The cache is used only when forUpdate is unset, skipCache is unset and caching is open.
		// forUpdate stays set for the thread until removeForUpdate, so it affects every later get,
		// not only the next one.
		boolean useCache = !Boolean.TRUE.equals(forUpdate.get()) && !isSkipCache() && isCacheOpenning();
		String cacheKey = getPKString(String.valueOf(id));
		if (useCache) {
			Object value = getCache().get(getCacheName(), cacheKey, isCacheNullObject()).getValue();
			// Anything that is not an instance of the PO class, including a cache miss, falls
			// through to the database read.
			if (getPoClass().isInstance(value)) {
				return BeanCopier.copy((P) value);
			}
		}
		P po = getQueryDao().get(id);
		// Null results are never stored, so a missing row is queried again on every call.
		if (useCache && po != null && !Boolean.TRUE.equals(skipInternal.get())) {
			getCache().set(getCacheName(), cacheKey, BeanCopier.copy(po));
		}
		return po;
	}

	/**
	 * 取只带主键的实体对应的完整实体
	 */
	public P transferPo(P po) {
		return po == null ? null : get(po.getId());
	}

	/**
	 * 缓存打开时先用idsKey查主键再逐个读取，否则用key直接查询
	 */
	public List<P> findByKey(String key, String idsKey, Object params) {
		if (isSkipCache() || !isCacheOpenning()) {
			return getQueryDao().findByKey(key, params);
		}
		List<P> list = new ArrayList<>();
		// Reads the ids first and loads each one through get, so rows can be served per id from
		// the cache. Ids whose get returns null are dropped, and the order follows the id query.
		for (PK id : getQueryDao().findIdsByKey(idsKey, params)) {
			P po = get(id);
			if (po != null) {
				list.add(po);
			}
		}
		return list;
	}

	public List<P> findByIds(List<PK> ids) {
		return getQueryDao().findByIds(ids);
	}

	@Override
	public void setForUpdate() {
		forUpdate.set(true);
	}

	@Override
	public void removeForUpdate() {
		forUpdate.remove();
	}

	@Override
	public void setSkipCache() {
		skipCache.set(true);
	}

	@Override
	public void removeSkipCache() {
		skipCache.remove();
	}

	public boolean isSkipCache() {
		return Boolean.TRUE.equals(skipCache.get());
	}

	public void setSkipInternal() {
		skipInternal.set(true);
	}

	public void removeSkipInternal() {
		skipInternal.remove();
	}

}
