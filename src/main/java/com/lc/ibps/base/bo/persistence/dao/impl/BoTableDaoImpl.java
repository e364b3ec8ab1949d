/*
 * Spring repository that serves both the write and the query DAO for BoTablePo, built on the
 * inherited MyBatisDaoImpl operations.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.persistence.dao.BoTableDao;
import com.lc.ibps.base.bo.persistence.dao.BoTableQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.framework.persistence.mybatis.MyBatisDaoImpl;

/**
 * <pre>
 * 描述：业务表 DAO实现
 * </pre>
 */
@Repository
public class BoTableDaoImpl extends MyBatisDaoImpl<String, BoTablePo> implements BoTableDao, BoTableQueryDao {

	/**
	 * Base-class hook, overridden to name the mapped entity type.
	 */
	@Override
	public Class<BoTablePo> getPoClass() {
		return BoTablePo.class;
	}

}
