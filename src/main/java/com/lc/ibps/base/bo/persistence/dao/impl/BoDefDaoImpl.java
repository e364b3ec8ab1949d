package com.lc.ibps.base.bo.persistence.dao.impl;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.persistence.dao.BoDefDao;
import com.lc.ibps.base.bo.persistence.dao.BoDefQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.framework.persistence.mybatis.MyBatisDaoImpl;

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
		Map<String, Object> params = new HashMap<>();
		params.put("code", code);
		return countByKey("getMaxVersion", params);
	}

	@Override
	public boolean isExistsCode(String code, String isMain, String id) {
		Map<String, Object> params = new HashMap<>();
		params.put("code", code);
		params.put("isMain", isMain);
		params.put("id", id);
		return countByKey("isExistsCode", params) > 0;
	}

	@Override
	public boolean isExistsCode(String code, String isMain, String pid, String id) {
		Map<String, Object> params = new HashMap<>();
		params.put("code", code);
		params.put("isMain", isMain);
		params.put("pid", pid);
		params.put("id", id);
		return countByKey("isExistsCode", params) > 0;
	}

}
