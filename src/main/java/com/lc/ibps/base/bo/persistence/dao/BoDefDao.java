package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.framework.persistence.dao.IDao;

/**
 * <pre>
 * 描述：业务对象定义 写操作DAO
 * </pre>
 */
public interface BoDefDao extends IDao<String, BoDefPo> {

}
