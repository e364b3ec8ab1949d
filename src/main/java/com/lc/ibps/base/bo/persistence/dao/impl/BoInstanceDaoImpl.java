/*
 * Spring repository that implements both BoInstance DAO interfaces in one bean, using the
 * operations inherited from MyBatisDaoImpl.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.persistence.dao.BoInstanceDao;
import com.lc.ibps.base.bo.persistence.dao.BoInstanceQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;
import com.lc.ibps.base.framework.persistence.mybatis.MyBatisDaoImpl;

/**
 * <pre>
 * 描述：业务对象实例 DAO实现
 * </pre>
 */
@Repository
public class BoInstanceDaoImpl extends MyBatisDaoImpl<String, BoInstancePo> implements BoInstanceDao, BoInstanceQueryDao {

	/**
	 * Base-class hook, overridden to name the mapped entity type.
	 */
	@Override
	public Class<BoInstancePo> getPoClass() {
		return BoInstancePo.class;
	}

}
