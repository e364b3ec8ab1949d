package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.framework.persistence.dao.IDao;

/**
 * <pre>
 * 描述：业务对象定义关系 写操作DAO
 * </pre>
 */
public interface BoDefRelDao extends IDao<String, BoDefRelPo> {

}
