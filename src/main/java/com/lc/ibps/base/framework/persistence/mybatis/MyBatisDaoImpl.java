/*
 * Generic MyBatis DAO: each method builds a statement id by prefixing the key with the PO class's
 * fully qualified name and runs it through the injected SqlSessionTemplate. Inserts and updates
 * first pass the entity to the uniqueness validator, and an exception from it stops the write.
 * Mapper XML namespaces therefore must equal the PO class names.
 */
package com.lc.ibps.base.framework.persistence.mybatis;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.mybatis.spring.SqlSessionTemplate;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import com.lc.ibps.base.framework.validation.impl.UniquePropertyValidator;

/**
 * <pre>
 * 描述：基于MyBatis的通用DAO，命名空间为实体类的全名
 * </pre>
 */
public abstract class MyBatisDaoImpl<PK extends Serializable, P extends AbstractPo<PK>> implements IDao<PK, P>, IQueryDao<PK, P> {

	@Resource
	private SqlSessionTemplate sqlSessionTemplate;

	/**
	 * One validator per DAO instance; it does nothing until its validation definition and
	 * existence functions are set.
	 */
	private final UniquePropertyValidator uniquePropertyValidator = new UniquePropertyValidator();

	public abstract Class<P> getPoClass();

	protected String getStatement(String sqlKey) {
		// Example: a PO class com.x.FooPo and the key get give the statement id com.x.FooPo.get.
		return getPoClass().getName() + "." + sqlKey;
	}

	@Override
	public void create(P po) {
		// Passing true selects the insert existence check; update passes false to select the
		// update check.
		uniquePropertyValidator.validate(po, true);
		sqlSessionTemplate.insert(getStatement("create"), po);
	}

	@Override
	public void update(P po) {
		uniquePropertyValidator.validate(po, false);
		sqlSessionTemplate.update(getStatement("update"), po);
	}

	@Override
	public void delete(PK id) {
		sqlSessionTemplate.delete(getStatement("delete"), id);
	}

	@Override
	public void updateByKey(String sqlKey, Map<String, Object> params) {
		sqlSessionTemplate.update(getStatement(sqlKey), params);
	}

	@Override
	public void deleteByKey(String sqlKey, Object params) {
		sqlSessionTemplate.delete(getStatement(sqlKey), params);
	}

	@Override
	public UniquePropertyValidator uniquePropertyValidator() {
		return uniquePropertyValidator;
	}

	@Override
	public P get(PK id) {
		return sqlSessionTemplate.selectOne(getStatement("get"), id);
	}

	@Override
	public P getByKey(String sqlKey, Map<String, Object> params) {
		List<P> list = sqlSessionTemplate.selectList(getStatement(sqlKey), params);
		// Returns the first row, or null when the statement matches nothing.
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public List<P> findByKey(String sqlKey, Object params) {
		return sqlSessionTemplate.selectList(getStatement(sqlKey), params);
	}

	@Override
	public List<PK> findIdsByKey(String sqlKey, Object params) {
		// The list is returned without element checks, so the statement's result type must match
		// PK.
		return sqlSessionTemplate.selectList(getStatement(sqlKey), params);
	}

	@Override
	public List<P> findByIds(List<PK> ids) {
		// Wraps the list under the parameter name ids; Map.of throws NullPointerException if ids
		// is null.
		return sqlSessionTemplate.selectList(getStatement("findByIds"), Map.of("ids", ids));
	}

	@Override
	public Integer countByKey(String sqlKey, Map<String, Object> params) {
		return sqlSessionTemplate.selectOne(getStatement(sqlKey), params);
	}

	@Override
	public Integer count(Map<String, Object> params) {
		return countByKey("count", params);
	}

	@Override
	public Integer countByQueryFilter(String sqlKey, QueryFilter queryFilter) {
		return sqlSessionTemplate.selectOne(getStatement(sqlKey), queryFilter.getParams());
	}

}
