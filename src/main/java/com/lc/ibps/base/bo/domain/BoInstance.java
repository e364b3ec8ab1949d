/*
 * Spring domain service for business object instances. It supplies the lazily injected DAO, the
 * query DAO and the entity class to the AbstractDomain base. Single-row lookups use the query
 * DAO's get, which is also registered on the base. Entries use the "ibps.bo" cache name. It also
 * gives instance code a way to reach a business table by definition code and version, through a
 * lazily injected table repository.
 */
package com.lc.ibps.base.bo.domain;

import java.util.function.Function;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.bo.persistence.dao.BoInstanceDao;
import com.lc.ibps.base.bo.persistence.dao.BoInstanceQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

/**
 * <pre>
 * 描述：业务对象实例 领域服务
 * </pre>
 */
@Service
public class BoInstance extends AbstractDomain<String, BoInstancePo> {

	private static final long serialVersionUID = -5518443209381771942L;

	@Resource
	@Lazy
	private BoInstanceDao boInstanceDao;
	@Resource
	@Lazy
	private BoInstanceQueryDao boInstanceQueryDao;
	@Resource
	@Lazy
	private BoTableRepository boTableRepository;

	@Override
	protected void init() {

	}

	@Override
	public Class<BoInstancePo> getPoClass() {
		return BoInstancePo.class;
	}

	@Override
	protected IDao<String, BoInstancePo> getInternalDao() {
		return boInstanceDao;
	}

	@Override
	protected IQueryDao<String, BoInstancePo> getInternalQueryDao() {
		return boInstanceQueryDao;
	}

	@Override
	protected Function<String, BoInstancePo> getInternalFunctionGet() {
		// Also registered on the base via setFunctionGet.
		Function<String, BoInstancePo> functionGet = boInstanceQueryDao::get;
		setFunctionGet(functionGet);
		return functionGet;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bo";
	}

	/**
	 * 按定义编码和版本取业务表（经缓存）
	 */
	public BoTablePo getBoTable(String code, Integer version) {
		// Passes the code and version straight to the repository's cached lookup; the repository
		// decides what a null version means.
		return boTableRepository.getByDefCodeForCache(code, version);
	}

}
