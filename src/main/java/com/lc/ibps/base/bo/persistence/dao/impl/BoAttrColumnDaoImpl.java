/*
 * Spring repository that serves both the write and the query DAO interfaces for BoAttrColumnPo
 * with one bean, using the operations inherited from MyBatisDaoImpl.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.persistence.dao.BoAttrColumnDao;
import com.lc.ibps.base.bo.persistence.dao.BoAttrColumnQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.framework.persistence.mybatis.MyBatisDaoImpl;

/**
 * <pre>
 * 描述：业务对象属性与字段映射 DAO实现
 * </pre>
 */
@Repository
public class BoAttrColumnDaoImpl extends MyBatisDaoImpl<String, BoAttrColumnPo> implements BoAttrColumnDao, BoAttrColumnQueryDao {

	/**
	 * Base-class hook, overridden to name the entity type this DAO maps.
	 */
	@Override
	public Class<BoAttrColumnPo> getPoClass() {
		return BoAttrColumnPo.class;
	}

}
