package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

/**
 * <pre>
 * 描述：业务对象定义 查询DAO
 * </pre>
 */
public interface BoDefQueryDao extends IQueryDao<String, BoDefPo> {

	/**
	 * 取编码的最大版本号
	 */
	Integer getMaxVersion(String code);

	/**
	 * 编码是否已被其他定义使用
	 */
	boolean isExistsCode(String code, String isMain, String id);

	/**
	 * 编码是否已被其他定义使用（限定父定义）
	 */
	boolean isExistsCode(String code, String isMain, String pid, String id);

}
