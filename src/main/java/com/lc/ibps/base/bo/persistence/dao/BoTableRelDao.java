package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.framework.persistence.dao.IDao;

/**
 * <pre>
 * 描述：业务表关系 写操作DAO
 * </pre>
 */
public interface BoTableRelDao extends IDao<String, BoTableRelPo> {

}
