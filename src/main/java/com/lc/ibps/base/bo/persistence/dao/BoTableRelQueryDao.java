package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

/**
 * <pre>
 * 描述：业务表关系 查询DAO
 * </pre>
 */
public interface BoTableRelQueryDao extends IQueryDao<String, BoTableRelPo> {

}
