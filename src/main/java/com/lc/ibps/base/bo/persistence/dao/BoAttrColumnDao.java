package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.framework.persistence.dao.IDao;

/**
 * <pre>
 * 描述：业务对象属性与字段映射 写操作DAO
 * </pre>
 */
public interface BoAttrColumnDao extends IDao<String, BoAttrColumnPo> {

}
