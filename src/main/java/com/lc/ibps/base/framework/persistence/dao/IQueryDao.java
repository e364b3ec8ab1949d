/*
 * Read-side DAO contract, implemented by MyBatisDaoImpl through the statements get, findByIds and
 * count or a given key. AbstractRepository calls it on cache misses and for uncached queries, and
 * findIdsByKey's statement must return key values rather than entities.
 */
package com.lc.ibps.base.framework.persistence.dao;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import com.lc.ibps.api.base.query.QueryFilter;

/**
 * <pre>
 * 描述：查询DAO，语句ID为get、findByIds、count或指定的语句键
 * </pre>
 */
public interface IQueryDao<PK extends Serializable, P> {

	P get(PK id);

	P getByKey(String sqlKey, Map<String, Object> params);

	List<P> findByKey(String sqlKey, Object params);

	/**
	 * 按语句键查询主键列表
	 */
	List<PK> findIdsByKey(String sqlKey, Object params);

	List<P> findByIds(List<PK> ids);

	Integer countByKey(String sqlKey, Map<String, Object> params);

	Integer count(Map<String, Object> params);

	Integer countByQueryFilter(String sqlKey, QueryFilter queryFilter);

}
