/*
 * Spring repository that serves both the write and the query DAO for BoColumnPo, built on the
 * inherited MyBatisDaoImpl operations.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.persistence.dao.BoColumnDao;
import com.lc.ibps.base.bo.persistence.dao.BoColumnQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.framework.persistence.mybatis.MyBatisDaoImpl;

/**
 * <pre>
 * 描述：业务表字段 DAO实现
 * </pre>
 */
@Repository
public class BoColumnDaoImpl extends MyBatisDaoImpl<String, BoColumnPo> implements BoColumnDao, BoColumnQueryDao {

	/**
	 * Base-class hook, overridden to name the mapped entity type.
	 */
	@Override
	public Class<BoColumnPo> getPoClass() {
		return BoColumnPo.class;
	}

}
