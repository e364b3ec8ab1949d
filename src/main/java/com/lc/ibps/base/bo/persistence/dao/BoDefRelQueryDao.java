package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

/**
 * <pre>
 * 描述：业务对象定义关系 查询DAO
 * </pre>
 */
public interface BoDefRelQueryDao extends IQueryDao<String, BoDefRelPo> {

}
