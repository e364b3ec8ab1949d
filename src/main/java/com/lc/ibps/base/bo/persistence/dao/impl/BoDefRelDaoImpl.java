/*
 * Spring repository that serves both the write and the query DAO for BoDefRelPo, built on the
 * inherited MyBatisDaoImpl operations.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.persistence.dao.BoDefRelDao;
import com.lc.ibps.base.bo.persistence.dao.BoDefRelQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.framework.persistence.mybatis.MyBatisDaoImpl;

/**
 * <pre>
 * 描述：业务对象定义关系 DAO实现
 * </pre>
 */
@Repository
public class BoDefRelDaoImpl extends MyBatisDaoImpl<String, BoDefRelPo> implements BoDefRelDao, BoDefRelQueryDao {

	/**
	 * Base-class hook, overridden to name the mapped entity type.
	 */
	@Override
	public Class<BoDefRelPo> getPoClass() {
		return BoDefRelPo.class;
	}

}
