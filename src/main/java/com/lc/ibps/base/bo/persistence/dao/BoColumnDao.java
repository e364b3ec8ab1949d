package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.framework.persistence.dao.IDao;

/**
 * <pre>
 * 描述：业务表字段 写操作DAO
 * </pre>
 */
public interface BoColumnDao extends IDao<String, BoColumnPo> {

}
