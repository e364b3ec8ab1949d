/*
 * Repository contract for business tables. It loads a table by id or by definition code and
 * version, builds a table from a definition, and clears cached entries for a code and version. It
 * can also switch off cascading loads of child tables for the current thread.
 */
package com.lc.ibps.base.bo.repository;

import java.util.List;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.framework.repository.IRepository;

/**
 * <pre>
 * 描述：业务表 仓库接口
 * </pre>
 */
public interface BoTableRepository extends IRepository<String, BoTablePo> {

	Class<BoTablePo> getPoClass();

	String getInternalCacheName();

	/**
	 * 当前线程读取时不级联加载子表
	 */
	void setSkipCascade();

	void removeSkipCasade();

	BoTablePo getById(String id);

	BoTablePo getByDefCode(String defCode);

	BoTablePo getByDefCodeWithOutColumn(String defCode);

	BoTablePo getByDefCode(String defCode, Integer defVersion);

	/**
	 * 按定义编码和版本取业务表（经缓存）
	 */
	BoTablePo getByDefCodeForCache(String defCode, Integer defVersion);

	/**
	 * 由定义构造业务表
	 */
	BoTablePo convertBoTable(BoDefPo boDef);

	List<BoTablePo> findByMainBodef();

	void cleanCache(String defCode, Integer defVersion);

	String getTableName(BoDefPo boDef);

}
