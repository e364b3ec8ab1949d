/*
 * Spring repository that implements both BoAttribute DAO interfaces in one class, using the
 * operations inherited from MyBatisDaoImpl.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.persistence.dao.BoAttributeDao;
import com.lc.ibps.base.bo.persistence.dao.BoAttributeQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.framework.persistence.mybatis.MyBatisDaoImpl;

/**
 * <pre>
 * 描述：业务对象属性 DAO实现
 * </pre>
 */
@Repository
public class BoAttributeDaoImpl extends MyBatisDaoImpl<String, BoAttributePo> implements BoAttributeDao, BoAttributeQueryDao {

	/**
	 * Base-class hook, overridden to name the entity type this DAO maps.
	 */
	@Override
	public Class<BoAttributePo> getPoClass() {
		return BoAttributePo.class;
	}

}
