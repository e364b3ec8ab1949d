package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.framework.persistence.dao.IDao;

/**
 * <pre>
 * 描述：业务对象属性 写操作DAO
 * </pre>
 */
public interface BoAttributeDao extends IDao<String, BoAttributePo> {

}
