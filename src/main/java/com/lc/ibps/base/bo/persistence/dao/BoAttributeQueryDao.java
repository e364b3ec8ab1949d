package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

/**
 * <pre>
 * 描述：业务对象属性 查询DAO
 * </pre>
 */
public interface BoAttributeQueryDao extends IQueryDao<String, BoAttributePo> {

}
