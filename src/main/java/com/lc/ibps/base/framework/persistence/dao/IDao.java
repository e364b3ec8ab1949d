/*
 * Write-side DAO contract; MyBatisDaoImpl implements it by running the mapped statement named
 * create, update or delete, or a given statement key, and exposes its uniqueness validator.
 */
package com.lc.ibps.base.framework.persistence.dao;

import java.io.Serializable;
import java.util.Map;

import com.lc.ibps.base.framework.validation.impl.UniquePropertyValidator;

/**
 * <pre>
 * 描述：写操作DAO，语句ID为create、update、delete或指定的语句键
 * </pre>
 */
public interface IDao<PK extends Serializable, P> {

	void create(P po);

	void update(P po);

	void delete(PK id);

	/**
	 * 按语句键更新
	 */
	void updateByKey(String sqlKey, Map<String, Object> params);

	/**
	 * 按语句键删除
	 */
	void deleteByKey(String sqlKey, Object params);

	/**
	 * 唯一性校验器
	 */
	UniquePropertyValidator uniquePropertyValidator();

}
