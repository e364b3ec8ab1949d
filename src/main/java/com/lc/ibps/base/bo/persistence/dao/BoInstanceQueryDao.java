package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

/**
 * <pre>
 * 描述：业务对象实例 查询DAO
 * </pre>
 */
public interface BoInstanceQueryDao extends IQueryDao<String, BoInstancePo> {

}
