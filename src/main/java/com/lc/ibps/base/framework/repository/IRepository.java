/*
 * Read contract with per-thread switches that make get skip the cache or read straight from the
 * database.
 */
package com.lc.ibps.base.framework.repository;

import java.io.Serializable;

/**
 * <pre>
 * 描述：仓库基础接口
 * </pre>
 */
public interface IRepository<PK extends Serializable, P> {

	P get(PK id);

	/**
	 * 下一次get从数据库读取
	 */
	void setForUpdate();

	void removeForUpdate();

	/**
	 * 跳过缓存读写
	 */
	void setSkipCache();

	void removeSkipCache();

}
