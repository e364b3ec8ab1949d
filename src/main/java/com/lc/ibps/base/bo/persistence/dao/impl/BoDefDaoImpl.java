/*
 * Spring repository for both BoDef DAO interfaces on MyBatisDaoImpl. It adds a version lookup and
 * code-usage checks that run named statements through the inherited countByKey.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.persistence.dao.BoDefDao;
import com.lc.ibps.base.bo.persistence.dao.BoDefQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.framework.persistence.mybatis.MyBatisDaoImpl;
import com.lc.ibps.base.framework.util.ParamBuilder;

/**
 * <pre>
 * 描述：业务对象定义 DAO实现
 * </pre>
 */
@Repository
public class BoDefDaoImpl extends MyBatisDaoImpl<String, BoDefPo> implements BoDefDao, BoDefQueryDao {

	@Override
	public Class<BoDefPo> getPoClass() {
		return BoDefPo.class;
	}

	@Override
	public Integer getMaxVersion(String code) {
		// The code is the only parameter, and countByKey's Integer is returned as is.
		return countByKey("getMaxVersion", new ParamBuilder().a("code", code).p());
	}

	@Override
	public boolean isExistsCode(String code, String isMain, String id) {
		// Both overloads share the same statement; this form sends a null pid.
		return isExistsCode(code, isMain, null, id);
	}

	@Override
	public boolean isExistsCode(String code, String isMain, String pid, String id) {
		// A count above zero means the code is in use: 1 gives true, 0 gives false.
		return countByKey("isExistsCode", new ParamBuilder().a("code", code).a("isMain", isMain).a("pid", pid).a("id", id).p()) > 0;
	}

}
