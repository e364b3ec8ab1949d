/*
 * Shared cache access for domain and repository classes: both take the region from
 * getInternalCacheName and build the key from the PO class's simple name. An entry the repository
 * stores is therefore the one the domain evicts, provided both report the same PO class and
 * region.
 */
package com.lc.ibps.base.framework.cache;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.util.ParamBuilder;

import net.oschina.j2cache.CacheChannel;

/**
 * <pre>
 * 描述：领域对象与仓库共用的缓存访问，两边的区域名和键的算法相同
 * </pre>
 */
public abstract class CacheSupport<P> {

	@Resource
	private transient CacheChannel cacheChannel;

	@Value("${j2cache.open:true}")
	private boolean cacheOpen;

	public abstract Class<P> getPoClass();

	/**
	 * 缓存区域名
	 */
	public abstract String getInternalCacheName();

	public String getCacheName() {
		return getInternalCacheName();
	}

	public String getPKString(String key) {
		// Example: for a PO class named BoDefPo and key 42, the cache key is BoDefPo:42.
		return StringUtil.build(getPoClass().getSimpleName(), ":", key);
	}

	public boolean isCacheOpenning() {
		return cacheOpen && cacheChannel != null;
	}

	public CacheChannel getCache() {
		return cacheChannel;
	}

	public boolean isCacheNullObject() {
		return false;
	}

	protected ParamBuilder b() {
		return new ParamBuilder();
	}

}
