package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

/**
 * <pre>
 * 描述：业务对象属性与字段映射 查询DAO
 * </pre>
 */
public interface BoAttrColumnQueryDao extends IQueryDao<String, BoAttrColumnPo> {

}
