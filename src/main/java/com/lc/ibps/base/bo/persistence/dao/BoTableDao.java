package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.framework.persistence.dao.IDao;

/**
 * <pre>
 * 描述：业务表 写操作DAO
 * </pre>
 */
public interface BoTableDao extends IDao<String, BoTablePo> {

}
