package com.lc.ibps.base.bo.repository.impl;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.api.bo.constants.BoRelation;
import com.lc.ibps.base.bo.adapter.BoModelAdapter;
import com.lc.ibps.base.bo.adapter.BoModelAdapterFactory;
import com.lc.ibps.base.bo.data.DataObjectModelFactory;
import com.lc.ibps.base.bo.domain.BoInstance;
import com.lc.ibps.base.bo.domain.BoInstanceJdbcTemplate;
import com.lc.ibps.base.bo.handler.PhysicalTableDataHandler;
import com.lc.ibps.base.bo.helper.BoInstaneHelper;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.builder.DataObjectModelBuilder;
import com.lc.ibps.base.bo.persistence.dao.BoInstanceQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.bo.util.ColumnUtil;
import com.lc.ibps.base.core.exception.Assert;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.config.IDataSource;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.db.jdbc.JdbcTemplateProvider;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.db.mybatis.MybatisTemplateProvider;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.db.util.DataUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.tx.TransactionHelper;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.saas.utils.TenantDatasourceUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.oschina.j2cache.CacheObject;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.jdbc.support.rowset.ResultSetWrappingSqlRowSet;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.stereotype.Repository;

@Repository
public class BoInstanceRepositoryImpl extends AbstractRepository<String, BoInstancePo, BoInstance> implements BoInstanceRepository {

	private static final Logger logger = LoggerFactory.getLogger(BoInstanceRepositoryImpl.class);

	/**
	 * DAO the base repository queries through getQueryDao, also used for the instance existence
	 * count.
	 */
	@Resource
	@Lazy
	private BoInstanceQueryDao boInstanceQueryDao;

	@Resource
	@Lazy
	private BoDefRepository boDefRepository;
	@Resource
	@Lazy
	private BoTableRepository boTableRepository;
	/**
	 * Generates the select and count SQL with parameters for a table and business id, and switches
	 * MyBatis named-parameter mode on and off around queries.
	 */
	@Resource
	@Lazy
	private PhysicalTableDataHandler physicalTableDataHandler;
	/**
	 * Runs the MyBatis-path queries; each result row comes back as a map that is then read by
	 * column name.
	 */
	@Resource
	@Lazy
	private MybatisTemplateProvider mybatisTemplateProvider;
	/**
	 * Used only to look up the database type of an alias before the current datasource is switched
	 * to it.
	 */
	@Resource
	@Lazy
	private IDataSource idataSource;
	/**
	 * Builds delete SQL for data objects; its thread-local alias is set and removed around tenant
	 * calls.
	 */
	@Resource
	@Lazy
	private BoInstanceJdbcTemplate boInstanceJdbcTemplate;
	@Resource
	@Lazy
	private BoInstaneHelper boInstaneHelper;
	/**
	 * Supplies a JdbcTemplate per datasource alias and runs the row-set queries of the JDBC read
	 * path and the existence check.
	 */
	@Resource
	@Lazy
	private JdbcTemplateProvider jdbcTemplateProvider;
	/**
	 * Property db.tenant.datasource.jdbctemplate, false when absent; when true, authorised tenant
	 * datasources, and external tables when tenants are off, are read with JdbcTemplate instead of
	 * MyBatis.
	 */
	@Value("${db.tenant.datasource.jdbctemplate:false}")
	private boolean jdbctemplate;

	@Override
	public Class<BoInstancePo> getPoClass() {
		return BoInstancePo.class;
	}

	@Override
	protected IQueryDao<String, BoInstancePo> getQueryDao() {
		return boInstanceQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bo";
	}

	/**
	 * Reads the integer "version" field of the serialized data, passing 0 as the fallback; blank
	 * data returns 0 without parsing, so an empty result gives version 0 and {"version":3} gives
	 * 3.
	 */
	private int getDataVersion(String data) {
		if(StringUtil.isBlank(data)){
			return 0;
		}

		Map<String, Object> dataMap = JacksonUtil.toMap(data);
		return MapUtil.get(dataMap, "version", Integer.class, 0);
	}

	/**
	 * MyBatis path entry: loads the master row, returns the JSON of an empty map when there is
	 * none, otherwise attaches the sub-table data into that same map before serializing it.
	 */
	private String getData(BoTablePo boTable, String bizId) {
		Map<String, Object> data = getData(boTable, bizId, true);

		// 如果无数据，则返回空对象
		if (BeanUtils.isEmpty(data)) {
			return JacksonUtil.toJsonString(MapUtils.EMPTY_MAP);
		}

		getSubData(data, bizId, boTable.getSubTableList());

		return JacksonUtil.toJsonString(data);
	}

	/**
	 * Existence check for a master row. Every branch ends in hasJdbcData: the tenant branch calls
	 * it directly only when jdbctemplate is on and the table's alias is authorised, and the other
	 * branches go through the three-argument hasData.
	 */
	private boolean hasData(BoTablePo boTable, String bizId) {

		boolean isTenant = TenantUtil.isTenantEnabled() && !"-999".equals(TenantContext.getCurrentTenantId());
		if (isTenant) {
			String alias = boTable.getDsAlias();
			boolean isAuth = TenantDatasourceUtil.isAuth(alias);
			if (isTenant && jdbctemplate && isAuth) {
				return hasJdbcData(boTable, bizId, true);
			} else {
				return hasData(boTable, bizId, true);
			}

		} else {
			return hasData(boTable, bizId, true);
		}

	}

	/**
	 * Loads one row of boTable by bizId through MyBatis, keyed by attribute codes instead of
	 * column names. A cache hit needs both entries: the "table." entry must equal this table's
	 * datasource.table key, and the row map must be non-null. With several rows only the first is
	 * used. With none, map stays null, and that null is written to the cache and returned.
	 */
	private Map<String, Object> getData(BoTablePo boTable, String bizId, boolean isMaster) {

		Map<String, Object> map = null;
		String cacheType = createCacheType(boTable);

		if (isCacheOpenning() && !isSkipCache() && TransactionHelper.isNotTransactionData(getCacheName(), getPKString(bizId))) {

			// Both cache keys derive from bizId alone, so the type entry is what tells apart rows
			// of different tables that share an id.
			CacheObject cacheObjectType = getCache().get(getCacheName(), getPKString(StringUtil.build("table.", bizId)), true);
			String cacheTypeValue = (String) cacheObjectType.getValue();
			CacheObject cacheObject = getCache().get(getCacheName(), getPKString(bizId), true);
			map = (Map<String, Object>) cacheObject.getValue();
			if (cacheType.equals(cacheTypeValue) && null != map) {
				if (logger.isDebugEnabled()) {
					logger.debug("<==Caching==> Return <{}> data from cache level <{}>.", bizId, cacheObject.getLevel());
				}
				return map;
			}
		}
		try {
			List<BoColumnPo> boColumnList = boTable.getBoColumnList();
			// 数据库列与字段映射
			physicalTableDataHandler.setMybatisNamedParamter();
			SqlMapVo sqlMap = physicalTableDataHandler.genSqlMap(boTable, bizId, isMaster);
			List<?> datas = mybatisTemplateProvider.query(sqlMap.getSql(), sqlMap.getParam());
			if (BeanUtils.isNotEmpty(datas)) {
				map = new HashMap<String, Object>();
				Map<String, Object> tempMap = (Map<String, Object>) datas.get(0);
				DataUtil.transferDataMapForKey(boTable.getDsAlias(), tempMap);
				// Copies each defined column into the result under its attribute code; a column
				// that is absent from the row ends up as null under its code.
				for (BoColumnPo bc : boColumnList) {
					map.put(bc.getAttrCode(), tempMap.get(bc.getName()));
				}
				DataUtil.transferDataMap(boTable.getDsAlias(), map);
			}

			// The cache is written only under the same conditions as the read above, and both
			// entries are written together so a later read can match them.
			if (isCacheOpenning() && !isSkipCache() && TransactionHelper.isNotTransactionData(getCacheName(), getPKString(bizId))) {

				getCache().set(getCacheName(), getPKString(StringUtil.build("table.", bizId)), cacheType);
				getCache().set(getCacheName(), getPKString(bizId), map);
			}
		} catch (Exception e) {
			// Any failure inside the try, including SQL building and cache errors, is rethrown as
			// a BaseException carrying the ERROR_FORM_OBTAIN_BO_DATA code and the cause's message.
			throw new BaseException(StateEnum.ERROR_FORM_OBTAIN_BO_DATA.getCode(), String.format(StateEnum.ERROR_FORM_OBTAIN_BO_DATA.getText(), e.getMessage()), e, e.getMessage());

		} finally {
			physicalTableDataHandler.removeMybatisNamedParamter();
		}
		return map;
	}

	/**
	 * 创建缓存类型 cacheType<br>如果boTable 对应的数据源为空或者“”，那么动态切换成 默认的数据源别名. 比如 defaultDs
	 *
	 * @param boTable
	 * @return
	 */
	private String createCacheType(BoTablePo boTable) {
		// Example: a blank dsAlias with a default alias of defaultDs and table T_ORDER gives
		// "defaultds.t_order"; a non-blank alias keeps its original case, and only the table name
		// is lowercased.
		String dsAlias = boTable.getDsAlias();
		if (StringUtil.isBlank(dsAlias)) {
			dsAlias = DataSourceUtil.getDefaultDsAlias().toLowerCase();
		}
		String tableName = boTable.getName().toLowerCase();
		return StringUtil.build(dsAlias, ".", tableName);
	}

	/**
	 * Delegates to the JdbcTemplate-based check; isMaster is passed through to the count SQL
	 * builder.
	 */
	private boolean hasData(BoTablePo boTable, String bizId, boolean isMaster) {

		return hasJdbcData(boTable, bizId, isMaster);
	}

	/**
	 * 判断是否存在数据
	 */
	private boolean hasJdbcData(BoTablePo boTable, String bizId, boolean isMaster) {
		// On a cache hit under the same two-entry rule as getData, returns true without touching
		// the database. Otherwise runs the count SQL on the alias named by the SQL map and returns
		// whether the row set has a first row.
		Map<String, Object> map = null;
		String cacheType = createCacheType(boTable);

		if (isCacheOpenning() && !isSkipCache() && TransactionHelper.isNotTransactionData(getCacheName(), getPKString(bizId))) {

			CacheObject cacheObjectType = getCache().get(getCacheName(), getPKString(StringUtil.build("table.", bizId)), true);
			String cacheTypeValue = (String) cacheObjectType.getValue();
			CacheObject cacheObject = getCache().get(getCacheName(), getPKString(bizId), true);
			map = (Map<String, Object>) cacheObject.getValue();
			if (cacheType.equals(cacheTypeValue) && null != map) {
				if (logger.isDebugEnabled()) {
					logger.debug("<==Caching==> Return <{}> data from cache level <{}>.", bizId, cacheObject.getLevel());
				}
				return true;
			}
		}
		try {
			SqlMapVo sqlMap = physicalTableDataHandler.genCountSqlMap(boTable, bizId, isMaster);

			// For an authorised tenant datasource with jdbctemplate on, the tenant datasource flag
			// is raised for the query below; the finally block clears it in every case.
			boolean isTenant = TenantUtil.isTenantEnabled() && !"-999".equals(TenantContext.getCurrentTenantId());
			if (isTenant) {
				boolean isAuth = TenantDatasourceUtil.isAuth(sqlMap.getDsAlias());
				if (isTenant && jdbctemplate && isAuth) {
					TenantContext.setTenantDatasource(true);
				}
			}
			SqlRowSet sqlRowSet = jdbcTemplateProvider.queryForRowSetByPrimary4Tenant(sqlMap.getDsAlias(), jdbcTemplateProvider.getJdbcTemplate(sqlMap.getDsAlias()), sqlMap.getSql(), sqlMap.getParam());
			if (!sqlRowSet.next()) {
				return false;
			}
			return true;
		} finally {
			TenantContext.clearTenantDatasource();
		}
	}

	/**
	 * Loads every row of a sub table matching bizId (isMaster false) through MyBatis, each mapped
	 * to attribute codes like the master row. It returns an empty list, never null, when nothing
	 * matches, and query failures propagate unwrapped.
	 */
	private List<Map<String, Object>> getSubData(BoTablePo boTable, String bizId) {
		physicalTableDataHandler.setMybatisNamedParamter();
		List<BoColumnPo> boColumnList = boTable.getBoColumnList();

		List<Map<String, Object>> datas = new ArrayList<>();
		SqlMapVo sqlMap = physicalTableDataHandler.genSqlMap(boTable, bizId, false);

		try {
			List<?> queryDatas = mybatisTemplateProvider.query(sqlMap.getSql(), sqlMap.getParam());
			if (BeanUtils.isNotEmpty(queryDatas)) {
				for (Object object : queryDatas) {
					Map<String, Object> map = new HashMap<String, Object>();
					Map<String, Object> tempMap = (Map<String, Object>) object;
					DataUtil.transferDataMapForKey(boTable.getDsAlias(), tempMap);
					for (BoColumnPo bc : boColumnList) {
						map.put(bc.getAttrCode(), tempMap.get(bc.getName()));
					}
					DataUtil.transferDataMap(boTable.getDsAlias(), map);
					datas.add(map);
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			physicalTableDataHandler.removeMybatisNamedParamter();
		}
		return datas;
	}

	/**
	 * Recursively fills pdata with the rows of each sub table, keyed by that sub table's
	 * definition code. The lookup value is the parent's foreign-key attribute when the sub table
	 * defines fkRelColumn, falling back to bizId. One-to-one takes the first row, or an empty map,
	 * and recurses with that row's primary-key value. One-to-many stores the list, or an empty
	 * list, and recurses per row with a non-empty primary key, only when deeper sub tables exist.
	 */
	private void getSubData(Map<String, Object> pdata, String bizId, List<BoTablePo> subTableList) {
		if (BeanUtils.isEmpty(subTableList)) {
			return;
		}

		String key = null;
		String val = null;
		for (BoTablePo subTable : subTableList) {
			// The first primary-key column's attribute code is read from each child row to reach
			// that row's own sub tables, so every sub table needs at least one primary-key column.
			key = subTable.getPrimayKey().get(0).getAttrCode();
			val = bizId;
			if (BeanUtils.isNotEmpty(subTable.getFkRelColumn())) {
				val = MapUtil.getString(pdata, subTable.getFkRelColumn().getAttrCode(), bizId);
			}
			List<BoTablePo> subs = subTable.getSubTableList();
			// Example: order bizId 1001 with a one-to-many items table and no fkRelColumn queries
			// items with 1001 and stores the resulting list under the items definition code.
			if (BoRelation.ONE2ONE.getValue().equals(subTable.getRelation())) {
				List<Map<String, Object>> subData = getSubData(subTable, val);
				Map<String, Object> data = BeanUtils.isNotEmpty(subData) ? subData.get(0) : null;
				if (BeanUtils.isEmpty(data)) {
					pdata.put(subTable.getDefCode(), Collections.EMPTY_MAP);
				} else {
					// A child row without a primary-key value passes "" down, so its own sub-table
					// queries run with an empty value.
					val = BeanUtils.isNotEmpty(data.get(key)) ? data.get(key).toString() : "";
					getSubData(data, val, subs);
					pdata.put(subTable.getDefCode(), data);
				}
			} else if (BoRelation.ONE2MANY.getValue().equals(subTable.getRelation())) {
				List<Map<String, Object>> datas = getSubData(subTable, val);

				if (BeanUtils.isEmpty(datas)) {
					pdata.put(subTable.getDefCode(), Collections.EMPTY_LIST);
				} else {
					for (Map<String, Object> data : datas) {
						if (BeanUtils.isNotEmpty(subs)) {
							Object fkObject = data.get(key);
							if (BeanUtils.isNotEmpty(fkObject)) {
								val = fkObject.toString();
								getSubData(data, val, subs);
							}

						}
					}
					pdata.put(subTable.getDefCode(), datas);
				}
			} else {
				// Any relation other than one-to-one and one-to-many aborts the whole load with
				// ERROR_FORM_RELATIONSHIP_NOT_SUPPORTED.
				throw new BaseException(StateEnum.ERROR_FORM_RELATIONSHIP_NOT_SUPPORTED.getCode(), String.format(StateEnum.ERROR_FORM_RELATIONSHIP_NOT_SUPPORTED.getText(), subTable.getRelation()), subTable.getRelation());
			}
		}
	}

	/**
	 * 获取数据
	 * @param boTable
	 * @param bizId
	 * @return
	 */
	private String getJdbcData(BoTablePo boTable, String bizId) {
		// JdbcTemplate counterpart of the MyBatis getData: same empty-result JSON and same
		// sub-table nesting, but every level is read through getJdbcData and getJdbcSubData, with
		// no named-parameter mode.
		Map<String, Object> data = getJdbcData(boTable, bizId, true);

		// 如果无数据，则返回空对象
		if (BeanUtils.isEmpty(data)) {
			return JacksonUtil.toJsonString(MapUtils.EMPTY_MAP);
		}

		getJdbcSubData(data, bizId, boTable.getSubTableList());

		return JacksonUtil.toJsonString(data);
	}

	/**
	 * 获取数据
	 * @param boTable
	 * @param bizId
	 * @param isMaster
	 * @return
	 */
	private Map<String, Object> getJdbcData(BoTablePo boTable, String bizId, boolean isMaster) {

		// Same cache rule as getData. On a miss it reads the row set on the SQL map's datasource
		// and converts each column with ColumnUtil.getValue straight from the underlying
		// ResultSet. The loop replaces map on every row, so with several rows the last one is
		// returned; with none, null is cached and returned.
		Map<String, Object> map = null;
		String cacheType = createCacheType(boTable);

		if (isCacheOpenning() && !isSkipCache() && TransactionHelper.isNotTransactionData(getCacheName(), getPKString(bizId))) {

			CacheObject cacheObjectType = getCache().get(getCacheName(), getPKString(StringUtil.build("table.", bizId)), true);
			String cacheTypeValue = (String) cacheObjectType.getValue();
			CacheObject cacheObject = getCache().get(getCacheName(), getPKString(bizId), true);
			map = (Map<String, Object>) cacheObject.getValue();
			if (cacheType.equals(cacheTypeValue) && null != map) {
				if (logger.isDebugEnabled()) {
					logger.debug("<==Caching==> Return <{}> data from cache level <{}>.", bizId, cacheObject.getLevel());
				}
				return map;
			}
		}
		try {
			List<BoColumnPo> boColumnList = boTable.getBoColumnList();
			SqlMapVo sqlMap = physicalTableDataHandler.genSqlMap(boTable, bizId, isMaster);

			SqlRowSet sqlRowSet = jdbcTemplateProvider.queryForRowSetByPrimary(jdbcTemplateProvider.getJdbcTemplate(sqlMap.getDsAlias()), sqlMap.getSql(), sqlMap.getParam());
			// The cast is needed to reach the raw ResultSet that ColumnUtil reads column values
			// from.
			ResultSetWrappingSqlRowSet wrappingRowSet = (ResultSetWrappingSqlRowSet) sqlRowSet;
			while (wrappingRowSet.next()) {
				map = new HashMap<String, Object>();
				ResultSet rs = wrappingRowSet.getResultSet();
				for (BoColumnPo bc : boColumnList) {
					map.put(bc.getAttrCode(), ColumnUtil.getValue(bc, rs));
				}
			}
			if (isCacheOpenning() && !isSkipCache() && TransactionHelper.isNotTransactionData(getCacheName(), getPKString(bizId))) {

				getCache().set(getCacheName(), getPKString(StringUtil.build("table.", bizId)), cacheType);
				getCache().set(getCacheName(), getPKString(bizId), map);
			}
			return map;
		} catch (SQLException e) {
			// Only SQLException is wrapped as BaseException; other throwables, such as runtime
			// errors from SQL building or the cache, pass through unchanged.
			throw new BaseException(StateEnum.ERROR_FORM_OBTAIN_BO_DATA.getCode(), String.format(StateEnum.ERROR_FORM_OBTAIN_BO_DATA.getText(), e.getMessage()), e, e.getMessage());
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * 获取数据
	 *
	 * @param boTable
	 * @param bizId
	 * @return
	 */
	private List<Map<String, Object>> getJdbcSubData(BoTablePo boTable, String bizId) {
		// Reads all matching sub-table rows through JdbcTemplate in query order, one
		// attribute-code map per row; an SQLException while reading a row is wrapped as
		// BaseException with ERROR_FORM_OBTAIN_BO_DATA.
		List<BoColumnPo> boColumnList = boTable.getBoColumnList();

		List<Map<String, Object>> datas = new ArrayList<>();
		SqlMapVo sqlMap = physicalTableDataHandler.genSqlMap(boTable, bizId, false);
		SqlRowSet sqlRowSet = jdbcTemplateProvider.queryForRowSetByPrimary(jdbcTemplateProvider.getJdbcTemplate(sqlMap.getDsAlias()), sqlMap.getSql(), sqlMap.getParam());
		ResultSetWrappingSqlRowSet wrappingRowSet = (ResultSetWrappingSqlRowSet) sqlRowSet;
		while (wrappingRowSet.next()) {

			Map<String, Object> map = new HashMap<String, Object>();
			try {
				ResultSet rs = wrappingRowSet.getResultSet();
				for (BoColumnPo bc : boColumnList) {
					map.put(bc.getAttrCode(), ColumnUtil.getValue(bc, rs));
				}
			} catch (SQLException e) {
				throw new BaseException(StateEnum.ERROR_FORM_OBTAIN_BO_DATA.getCode(), String.format(StateEnum.ERROR_FORM_OBTAIN_BO_DATA.getText(), e.getMessage()), e, e.getMessage());
			}
			datas.add(map);
		}
		return datas;
	}

	/**
	 * 获取子对象数据
	 * @param pdata
	 * @param bizId
	 * @param subTableList
	 */
	private void getJdbcSubData(Map<String, Object> pdata, String bizId, List<BoTablePo> subTableList) {
		// Same recursion and relation rules as getSubData, but each level queries through
		// getJdbcSubData, so a tree started by getJdbcData stays on the JDBC path throughout.
		if (BeanUtils.isEmpty(subTableList)) {
			return;
		}

		String key = null;
		String val = null;
		for (BoTablePo subTable : subTableList) {
			key = subTable.getPrimayKey().get(0).getAttrCode();
			val = bizId;
			if (BeanUtils.isNotEmpty(subTable.getFkRelColumn())) {
				val = MapUtil.getString(pdata, subTable.getFkRelColumn().getAttrCode(), bizId);
			}
			List<BoTablePo> subs = subTable.getSubTableList();
			if (BoRelation.ONE2ONE.getValue().equals(subTable.getRelation())) {
				List<Map<String, Object>> subData = getJdbcSubData(subTable, val);
				Map<String, Object> data = BeanUtils.isNotEmpty(subData) ? subData.get(0) : null;
				if (BeanUtils.isEmpty(data)) {
					pdata.put(subTable.getDefCode(), Collections.EMPTY_MAP);
				} else {
					val = BeanUtils.isNotEmpty(data.get(key)) ? data.get(key).toString() : "";
					getJdbcSubData(data, val, subs);
					pdata.put(subTable.getDefCode(), data);
				}
			} else if (BoRelation.ONE2MANY.getValue().equals(subTable.getRelation())) {
				List<Map<String, Object>> datas = getJdbcSubData(subTable, val);

				if (BeanUtils.isEmpty(datas)) {
					pdata.put(subTable.getDefCode(), Collections.EMPTY_LIST);
				} else {
					for (Map<String, Object> data : datas) {
						if (BeanUtils.isNotEmpty(subs)) {
							Object fkObject = data.get(key);
							if (BeanUtils.isNotEmpty(fkObject)) {
								val = fkObject.toString();
								getJdbcSubData(data, val, subs);
							}
						}
					}
					pdata.put(subTable.getDefCode(), datas);
				}
			} else {
				throw new BaseException(StateEnum.ERROR_FORM_RELATIONSHIP_NOT_SUPPORTED.getCode(), String.format(StateEnum.ERROR_FORM_RELATIONSHIP_NOT_SUPPORTED.getText(), subTable.getRelation()), subTable.getRelation());
			}
		}
	}

	/**
	 * Builds a model for the definition with this code with no data loaded; returns null when no
	 * definition is found.
	 */
	@Override
	public DataObjectModel getDataObjectModelByCode(String code) {
		BoDefPo boDef = boDefRepository.getByCode(code);
		if (BeanUtils.isEmpty(boDef)) {
			return null;
		}

		return getDataObjectModelByBoDef(boDef);
	}

	/**
	 * Same as the code-only form, but the definition is looked up at the given version.
	 */
	@Override
	public DataObjectModel getDataObjectModelByCode(String code, Integer version) {
		BoDefPo boDef = boDefRepository.getByCode(code, version);
		if (BeanUtils.isEmpty(boDef)) {
			return null;
		}

		return getDataObjectModelByBoDef(boDef);
	}

	/**
	 * Loads the given data into the new model through the adapter for its data type; returns null
	 * when the definition is missing.
	 */
	@Override
	public DataObjectModel getDataObjectModelByCode(String code, Object data) {
		BoDefPo boDef = boDefRepository.getByCode(code);
		if (BeanUtils.isEmpty(boDef)) {
			return null;
		}

		return getDataObjectModelByBoDef(boDef, data);
	}

	/**
	 * Unlike the other overloads, a missing definition here throws ERROR_FORM_BO_OBJECT_NOT_FOUND
	 * naming the code and version instead of returning null.
	 */
	@Override
	public DataObjectModel getDataObjectModelByCode(String code, Integer version, Object data) {
		BoDefPo boDef = boDefRepository.getByCode(code, version);
		if (BeanUtils.isEmpty(boDef)) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_OBJECT_NOT_FOUND.getCode(), String.format(StateEnum.ERROR_FORM_BO_OBJECT_NOT_FOUND.getText(), code, version), code, version);
		}

		return getDataObjectModelByBoDef(boDef, data);
	}

	/**
	 * Builds a model from an already loaded definition, records the attribute name, then loads
	 * data through the adapter chosen by the model's data type; boDef must not be null.
	 */
	@Override
	public DataObjectModel getDataObjectModelFromDefData(BoDefPo boDef, Object data, String attrName) {
		DataObjectModel dataObject = getDataObjectModelByBoDef(boDef);
		dataObject.setAttrName(attrName);
		BoModelAdapter adapter = BoModelAdapterFactory.get(dataObject.getDataType());
		adapter.loadData(data, dataObject);
		return dataObject;
	}

	/**
	 * The model's current data type picks the adapter that loads data into it in place.
	 */
	@Override
	public void mergeDataObjectModel(DataObjectModel dataObject, Object data) {
		BoModelAdapter adapter = BoModelAdapterFactory.get(dataObject.getDataType());
		adapter.loadData(data, dataObject);
	}

	/**
	 * Dispatches on save mode: "table" reads physical tables and "instance" reads the stored
	 * instance; any other mode, or an empty mode or bizId, gives null. Unlike the versioned
	 * overloads, it does not set the model id.
	 */
	@Override
	public DataObjectModel getDataObjectModel(String saveMode, String bizId, String code) {
		if (StringUtil.isEmpty(saveMode) || StringUtil.isEmpty(bizId)) {
			return null;
		}

		DataObjectModel dataObject = null;
		// 表方式
		if ("table".equals(saveMode)) {
			dataObject = getDBDataObjectModel(code, bizId);
		} else if ("instance".equals(saveMode)) {
			// JSON实例的方式
			dataObject = getInstanceDataObjectModel(code, bizId);
		}
		return dataObject;
	}

	/**
	 * In the versioned form, a whitespace-only mode or bizId also returns null. The id is set to
	 * bizId only when a non-empty model came back.
	 */
	@Override
	public DataObjectModel getDataObjectModel(String saveMode, String bizId, String code, Integer version) {
		if (StringUtil.isBlank(saveMode) || StringUtil.isBlank(bizId)) {
			return null;
		}

		DataObjectModel dataObject = null;
		// 表方式
		if ("table".equals(saveMode)) {
			dataObject = getDBDataObjectModel(code, version, bizId);
		} else if ("instance".equals(saveMode)) {
			// JSON实例的方式
			dataObject = getInstanceDataObjectModel(code, version, bizId);
		}

		if (BeanUtils.isNotEmpty(dataObject) && !dataObject.isEmpty()) {
			dataObject.setId(bizId);
		}

		return dataObject;
	}

	/**
	 * Existence check by save mode; an unknown mode, or an empty mode or bizId, gives false.
	 */
	@Override
	public boolean hasData(String saveMode, String bizId, String code, Integer version) {
		if (StringUtil.isEmpty(saveMode) || StringUtil.isEmpty(bizId)) {
			return false;
		}

		// 表方式
		if ("table".equals(saveMode)) {
			return hasDBDataObjectModel(code, version, bizId);
		} else if ("instance".equals(saveMode)) {
			return hasInstanceDataObjectModel(code, version, bizId);
		}
		return false;

	}

	/**
	 * Returns the model for a single nested object at the key path, or null when the path has no
	 * sub definition or holds no data.
	 */
	@Override
	public DataObjectModel getDataObjectModel(DataObjectModel model, String key) {
		BoDefPo subBoDef = model.getSubBoDefByPath(key);
		if (BeanUtils.isEmpty(subBoDef)) {
			return null;
		}

		Object data = model.get(key);
		if (BeanUtils.isEmpty(data)) {
			return null;
		}

		return createSubDataObjectModel(subBoDef, data);
	}

	/**
	 * Turns the value at key into a list of sub models. It accepts a List, a JSON-array string or
	 * any single value, and skips empty entries. A string that fails to parse as an array, such as
	 * a JSON object string, is treated as one item. The list is empty, never null, when there is
	 * no value or when the path has no sub definition.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<DataObjectModel> getDataObjectModels(DataObjectModel model, String key) {
		BoDefPo subBoDef = model.getSubBoDefByPath(key);
		List<DataObjectModel> returnList = new ArrayList<DataObjectModel>();
		Object returnObj = model.get(key);
		if (BeanUtils.isEmpty(returnObj)) {
			return returnList;
		}

		// 返回数组
		DataObjectModel subObject = null;
		if (returnObj instanceof List) {
			List<Object> list = (List<Object>) returnObj;
			if (BeanUtils.isEmpty(list)) {
				return returnList;
			}
			for (Object obj : list) {
				if (BeanUtils.isEmpty(obj)) {
					continue;
				}
				subObject = createSubDataObjectModel(subBoDef, obj);
				if (BeanUtils.isNotEmpty(subObject)) {
					returnList.add(subObject);
				}
			}
		} else if (returnObj instanceof String) {
			try {
				List<Map> jsonArray = JacksonUtil.getDTOList((String) returnObj, Map.class);
				for (Object obj : jsonArray) {
					if (BeanUtils.isEmpty(obj)) {
						continue;
					}
					subObject = createSubDataObjectModel(subBoDef, obj);
					if (BeanUtils.isNotEmpty(subObject)) {
						returnList.add(subObject);
					}
				}
			} catch (Exception e) {
				subObject = createSubDataObjectModel(subBoDef, returnObj);
				if (BeanUtils.isNotEmpty(subObject)) {
					returnList.add(subObject);
				}
			}
		} else {
			subObject = createSubDataObjectModel(subBoDef, returnObj);
			if (BeanUtils.isNotEmpty(subObject)) {
				returnList.add(subObject);
			}
		}

		return returnList;
	}

	/**
	 * Wraps the data under the sub definition's code as a JSON string value, then loads the model
	 * for that code and version with it. Example: code item and data {"qty":2} become
	 * {"item":"{\"qty\":2}"}, so the inner object is serialized twice.
	 */
	@Override
	public DataObjectModel createSubDataObjectModel(BoDefPo subBoDef, Object data) {
		if (BeanUtils.isEmpty(subBoDef)) {
			return null;
		}

		Map<String, Object> result = new HashMap<String, Object>();
		result.put(subBoDef.getCode(), JacksonUtil.toJsonString(data));
		DataObjectModel subDataObject = getDataObjectModelByCode(subBoDef.getCode(), subBoDef.getVersion());
		subDataObject.setData(JacksonUtil.toJsonString(result));
		return subDataObject;
	}

	/**
	 * Appends item to the sub models currently at key and writes the whole list back; existing
	 * entries are rebuilt from the model's data on each call.
	 */
	@Override
	public void putDataObjectModel(DataObjectModel model, String key, DataObjectModel item) {
		List<DataObjectModel> list = this.getDataObjectModels(model, key);
		list.add(item);

		model.setDataObjects(key, list);
	}

	private DataObjectModel getDataObjectModelByBoDef(BoDefPo boDef) {
		return this.getDataObjectModelByBoDef(boDef, null);
	}

	/**
	 * The adapter is picked from the model's data type only after the definition id, definition
	 * and save type are set; data may be null.
	 */
	private DataObjectModel getDataObjectModelByBoDef(BoDefPo boDef, Object data) {
		DataObjectModel model = new DataObjectModel();
		model.setDefId(boDef.getId());
		model.setBoDef(boDef);
		model.setSaveType(boDef.getSaveType());
		BoModelAdapter adapter = BoModelAdapterFactory.get(model.getDataType());
		adapter.loadData(data, model);
		return model;
	}

	// 从表的方式取数据
	private DataObjectModel getDBDataObjectModel(String code, Integer version, String bizId) {
		// Requires code, version and bizId. External tables ("Y") are read with the datasource
		// switched to the table's own alias; other tables are read on the current datasource.
		if (StringUtil.isBlank(code) || BeanUtils.isEmpty(version) || StringUtil.isBlank(bizId)) {
			return null;
		}

		BoDefPo boDef = boDefRepository.getByCode(code, version);
		if (boDef == null) {
			return null;
		}

		BoTablePo boTable = boTableRepository.getByDefCode(code, version);
		if (boTable == null) {
			return null;
		}
		if ("Y".equals(boTable.getIsExternal())) {
			return getDataObjectModel(boDef, boTable, bizId, boTable.getDsAlias());
		} else {
			return getDataObjectModel(boDef, boTable, bizId);
		}
	}

	/**
	 * Existence check on the physical table for code and version; empty inputs or an unknown table
	 * give false.
	 */
	private boolean hasDBDataObjectModel(String code, Integer version, String bizId) {
		if (StringUtil.isEmpty(code) || BeanUtils.isEmpty(version) || StringUtil.isEmpty(bizId)) {
			return false;
		}

		BoTablePo boTable = boTableRepository.getByDefCode(code, version);
		if (boTable == null) {
			return false;
		}
		return hasDataObjectModel(boTable, bizId);
	}

	// 从实例的方式取数据
	private DataObjectModel getInstanceDataObjectModel(String code, String bizId) {
		// Fetches the instance record by bizId, then takes the definition's data format to pick
		// the model implementation that the builder fills from record and definition.
		BoInstancePo po = get(bizId);
		BoDefPo boDef = boDefRepository.getByCode(code);
		if (boDef == null) {
			return null;
		}

		DataObjectModel dataObject = DataObjectModelFactory.get(boDef.getDataFormat());
		return DataObjectModelBuilder.build(dataObject, po, boDef);
	}

	// 从表的方式取数据
	private DataObjectModel getDBDataObjectModel(String code, String bizId) {
		// Unversioned table read; the table lookup passes a null version to getByDefCode.
		if (StringUtil.isEmpty(code) || StringUtil.isEmpty(bizId)) {
			return null;
		}

		BoDefPo boDef = boDefRepository.getByCode(code);
		if (boDef == null) {
			return null;
		}

		BoTablePo boTable = boTableRepository.getByDefCode(code, null);
		if (boTable == null) {
			return null;
		}

		if ("Y".equals(boTable.getIsExternal())) {
			return getDataObjectModel(boDef, boTable, bizId, boTable.getDsAlias());
		} else {
			return getDataObjectModel(boDef, boTable, bizId);
		}
	}

	/**
	 * With tenants active, the JDBC path is used when jdbctemplate is on and the definition's
	 * datasource alias is authorised. Without tenants, it is used only when jdbctemplate is on and
	 * the table is external. Every other case goes through MyBatis, and the model's version is
	 * taken from the loaded JSON.
	 */
	private DataObjectModel getDataObjectModel(BoDefPo boDef, BoTablePo boTable, String bizId) {
		if (BeanUtils.isEmpty(boDef) || BeanUtils.isEmpty(boTable)) {
			return null;
		}
		DataObjectModel dataObject = getDataObjectModelByBoDef(boDef);

		String data = null;

		boolean isTenant = TenantUtil.isTenantEnabled() && !"-999".equals(TenantContext.getCurrentTenantId());

		// 如果打开租户开关，根据配置选项，走mybatis/jdbcTemplate 方式
		if (isTenant) {

			String alias = boDef.getDsAlias();
			boolean isAuth = TenantDatasourceUtil.isAuth(alias);
			if (isTenant && jdbctemplate && isAuth) {
				data = getJdbcData(boTable, bizId);

			} else {
				data = getData(boTable, bizId);
			}

		} else {

			if (this.jdbctemplate && "Y".equals(boTable.getIsExternal())) {
				data = getJdbcData(boTable, bizId);
			} else {
				data = getData(boTable, bizId);
			}

		}

		dataObject.setData(data);
		dataObject.setVersion(getDataVersion(data));

		return dataObject;
	}

	/**
	 * 验证表体是否存在数据
	 *
	 * @param boTable
	 * @param bizId
	 * @return
	 */
	private boolean hasDataObjectModel(BoTablePo boTable, String bizId) {
		// A null or empty table counts as having no data.
		if (BeanUtils.isEmpty(boTable)) {
			return false;
		}
		return hasData(boTable, bizId);

	}

	/**
	 * Same flow as the unversioned instance read, with the definition looked up at the given
	 * version.
	 */
	private DataObjectModel getInstanceDataObjectModel(String code, Integer version, String bizId) {

		BoInstancePo po = get(bizId);
		BoDefPo boDef = boDefRepository.getByCode(code, version);
		if (boDef == null) {
			return null;
		}

		DataObjectModel dataObject = DataObjectModelFactory.get(boDef.getDataFormat());
		return DataObjectModelBuilder.build(dataObject, po, boDef);
	}

	/**
	 * Counts instance rows with this id through the DAO's hasData statement, limited to one
	 * result, and returns true whenever the count comes back non-null.
	 */
	private boolean hasInstanceDataObjectModel(String code, Integer version, String bizId) {

		QueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.addFilterWithRealValue("id", bizId, bizId, QueryOP.EQUAL);
		queryFilter.setPageLimitOne();
		Integer hasData = boInstanceQueryDao.countByQueryFilter("hasData", queryFilter);

		return hasData == null ? false : true;
	}

	@Override
	public void executeControlTransfer(DataObjectModel model) {
		// Rejects a null model with ERROR_DATAOBJECTMODEL_MUST_NOT_NULL; a model without control
		// transfer enabled returns at once.
		Assert.notNull(model, StateEnum.ERROR_DATAOBJECTMODEL_MUST_NOT_NULL.getText(), StateEnum.ERROR_DATAOBJECTMODEL_MUST_NOT_NULL.getCode());
		if (!model.isControlTransferEnabled()) {
			return;
		}
	}

	/**
	 * Same as the versioned getDataObjectModel, except table reads always switch to the given
	 * alias rather than only for external tables.
	 */
	@Override
	public DataObjectModel getDataObjectModel(String saveMode, String bizId, String code, Integer version, String alias) {
		if (StringUtil.isEmpty(saveMode) || StringUtil.isEmpty(bizId)) {
			return null;
		}

		DataObjectModel dataObject = null;
		// 表方式
		if ("table".equals(saveMode)) {
			dataObject = getDBDataObjectModel(code, version, bizId, alias);
		} else if ("instance".equals(saveMode)) {
			// JSON实例的方式
			dataObject = getInstanceDataObjectModel(code, version, bizId);
		}

		if (BeanUtils.isNotEmpty(dataObject) && !dataObject.isEmpty()) {
			dataObject.setId(bizId);
		}
		return dataObject;
	}

	// 从表的方式取数据
	private DataObjectModel getDBDataObjectModel(String code, Integer version, String bizId, String alias) {
		// Requires code, version and bizId, and returns null when either the definition or its
		// table is missing.
		if (StringUtil.isEmpty(code) || BeanUtils.isEmpty(version) || StringUtil.isEmpty(bizId)) {
			return null;
		}

		BoDefPo boDef = boDefRepository.getByCode(code, version);
		if (boDef == null) {
			return null;
		}

		BoTablePo boTable = boTableRepository.getByDefCode(code, version);
		if (boTable == null) {
			return null;
		}
		return getDataObjectModel(boDef, boTable, bizId, alias);
	}

	/**
	 * Switches the thread's current datasource to alias, with the database type looked up from
	 * idataSource, for the whole read, and clears it in finally. The JDBC or MyBatis choice
	 * mirrors the three-argument form, except the tenant check tests this alias instead of the
	 * definition's alias.
	 */
	private DataObjectModel getDataObjectModel(BoDefPo boDef, BoTablePo boTable, String bizId, String alias) {
		if (BeanUtils.isEmpty(boDef) || BeanUtils.isEmpty(boTable)) {
			return null;
		}
		DataObjectModel dataObject = getDataObjectModelByBoDef(boDef);

		try {
			String dbType = idataSource.getDbType(alias);
			DbContextHolder.setDataSource(alias, dbType);
			String data = null;

			boolean isTenant = TenantUtil.isTenantEnabled() && !"-999".equals(TenantContext.getCurrentTenantId());

			// 如果打开租户开关，根据配置选项，走mybatis/jdbcTemplate 方式
			if (isTenant) {
				boolean isAuth = TenantDatasourceUtil.isAuth(alias);
				if (isTenant && jdbctemplate && isAuth) {
					data = getJdbcData(boTable, bizId);
				} else {
					data = getData(boTable, bizId);
				}

			} else {
				if (this.jdbctemplate && "Y".equals(boTable.getIsExternal())) {
					data = getJdbcData(boTable, bizId);
				} else {
					data = getData(boTable, bizId);
				}
			}

			dataObject.setData(data);
			dataObject.setVersion(getDataVersion(data));
		} finally {
			DbContextHolder.clearDataSource();
		}

		return dataObject;
	}

	/**
	 * 根据数据对象模型，创建删除记录的SQL
	 * @param saveMode
	 * @param code
	 * @param version
	 * @param ids
	 * @return
	 */
	public Map<String, List<Object[]>> createRemoveDataObjectSql(String saveMode, String code, Integer version, String[] ids) {
		// Builds the delete SQL for the given ids. For an active tenant with jdbctemplate on and
		// the definition's alias authorised, the tenant datasource flag and the builder's
		// thread-local alias are set for the call, and both are cleared in finally. All other
		// cases call the builder directly.
		boolean isTenant = TenantUtil.isTenantEnabled() && !"-999".equals(TenantContext.getCurrentTenantId());
		if (isTenant) {

			// 1. 先判断是否是租户模式，如果是则执行以下方法
			BoDefPo boDefPo = boDefRepository.getByCode(code, version);
			String alias = boDefPo.getDsAlias();

			boolean isAuth = TenantDatasourceUtil.isAuth(alias);
			if (isTenant && jdbctemplate && isAuth) {
				try{
					// 2. 设置执行租户模式
					// 3. 设置执行的datasourceAlias
					TenantContext.setTenantDatasource(true);
					boInstanceJdbcTemplate.setDsAliasLocal(alias);
					return boInstanceJdbcTemplate.createRemoveDataObjectSql(saveMode, code, version, ids);
				} catch (Exception e){
					throw e;
				}finally {
					// 4. 清除本地线程下的执行租户模式
					// 5. 清除datasourceAlias
					TenantContext.clearTenantDatasource();
					boInstanceJdbcTemplate.removeDsAliasLocal();
				}

			} else{

				// 未使用租户数据源，则直接创建删除SQL
				return boInstanceJdbcTemplate.createRemoveDataObjectSql(saveMode, code, version, ids);
			}

		} else {

			// 1. 如果不是租户模式，则直接创建删除SQL
			return boInstanceJdbcTemplate.createRemoveDataObjectSql(saveMode, code, version, ids);

		}

	}
}
