package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

/**
 * <pre>
 * 描述：业务表字段 查询DAO
 * </pre>
 */
public interface BoColumnQueryDao extends IQueryDao<String, BoColumnPo> {

}
