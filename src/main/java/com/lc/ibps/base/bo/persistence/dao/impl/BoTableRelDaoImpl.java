/*
 * Spring repository that implements both BoTableRel DAO interfaces in one bean, using the
 * operations inherited from MyBatisDaoImpl.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.persistence.dao.BoTableRelDao;
import com.lc.ibps.base.bo.persistence.dao.BoTableRelQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.framework.persistence.mybatis.MyBatisDaoImpl;

/**
 * <pre>
 * 描述：业务表关系 DAO实现
 * </pre>
 */
@Repository
public class BoTableRelDaoImpl extends MyBatisDaoImpl<String, BoTableRelPo> implements BoTableRelDao, BoTableRelQueryDao {

	/**
	 * Base-class hook, overridden to name the mapped entity type.
	 */
	@Override
	public Class<BoTableRelPo> getPoClass() {
		return BoTableRelPo.class;
	}

}
