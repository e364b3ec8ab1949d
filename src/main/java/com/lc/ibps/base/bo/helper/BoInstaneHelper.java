/*
 * Builds, without running them, the SQL statements and parameter batches that save or delete
 * business-object rows in physical tables. Each public create* method picks a route: when tenancy
 * is enabled, the current tenant id is not "-999", the jdbctemplate property is true and
 * TenantDatasourceUtil accepts the object's data source alias, it flags the tenant data source,
 * hands the alias to BoInstanceJdbcTemplate and delegates, clearing both afterwards. Otherwise it
 * uses the local gen* methods, which call PhysicalTableDataHandler and group the resulting
 * statements by SQL text so callers can batch them. Cache keys are registered with
 * TransactionHelper or evicted from the cache channel along the way.
 */
package com.lc.ibps.base.bo.helper;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.bo.domain.BoInstance;
import com.lc.ibps.base.bo.domain.BoInstanceJdbcTemplate;
import com.lc.ibps.base.bo.handler.PhysicalTableDataHandler;
import com.lc.ibps.base.bo.helper.util.BoInstanceUtil;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.bo.strategy.FormDataExecutorStrategyFactory;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.framework.tx.TransactionHelper;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.saas.utils.TenantDatasourceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.oschina.j2cache.CacheChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.util.Pair;
import org.springframework.stereotype.Service;

@Service
public class BoInstaneHelper {
	private static final Logger logger = LoggerFactory.getLogger(BoInstaneHelper.class);

	/**
	 * 数据源是否独立创建数据源
	 */
	@Value("${db.tenant.datasource.jdbctemplate:false}")
	private boolean jdbctemplate;
	@Resource
	@Lazy
	private BoInstanceRepository boInstanceRepository;
	@Resource
	@Lazy
	private BoDefRepository boDefRepository;
	/**
	 * Supplies the cache channel, cache name, cache key format and physical table lookup used by
	 * the save and delete paths.
	 */
	@Resource
	@Lazy
	private BoInstance boInstance;

	/**
	 * Alternate generator used only on the tenant data source route; it receives the alias through
	 * setDsAliasLocal before each call.
	 */
	@Resource
	@Lazy
	private BoInstanceJdbcTemplate boInstanceJdbcTemplate;

	@Resource
	@Lazy
	protected PhysicalTableDataHandler physicalTableDataHandler;

	@Resource
	@Lazy
	protected BoTableRepository boTableRepository;

	/**
	 * Returns the child-table SQL list paired with the main-table result; the route is chosen as
	 * described for all create* methods.
	 */
	public Pair<List<String>, Pair<SqlMapVo, Map<String, List<Object[]>>>> createSaveBoData2TableSql(String saveMode, DataObjectModel dataObject) {
		// Tenancy counts only when it is enabled and the current tenant id differs from "-999";
		// otherwise the local generator runs directly.
		boolean isTenant = TenantUtil.isTenantEnabled() && !"-999".equals(TenantContext.getCurrentTenantId());
		if(isTenant) {
			// 获取业务对象的数据源
			String alias = dataObject.getBoDef().getDsAlias();
			// Only an alias accepted here, together with the jdbctemplate property, sends
			// generation through BoInstanceJdbcTemplate.
			boolean isAuth = TenantDatasourceUtil.isAuth(alias);

			if(isTenant && jdbctemplate && isAuth) {
				try {
					// The tenant data source flag and the alias must both be set before
					// delegating, since the delegate's generation is expected to read them.
					TenantContext.setTenantDatasource(true);
					boInstanceJdbcTemplate.setDsAliasLocal(alias);
					return boInstanceJdbcTemplate.createSaveBoData2TableSql(saveMode, dataObject);
				} catch (Exception e) {
					throw e;
				} finally {
					// Both values are cleared in finally so that neither outlives this call,
					// whether generation returns or throws.
					TenantContext.clearTenantDatasource();
					boInstanceJdbcTemplate.removeDsAliasLocal();
				}
			}
			return genSaveBoData2TableSql(saveMode, dataObject);
		}
		return genSaveBoData2TableSql(saveMode, dataObject);
	}

	/**
	 * Builds only the main-table part, using the same route choice as the save method above; the
	 * given list is not forwarded, and each branch passes a new empty list.
	 */
	public Pair<SqlMapVo, Map<String, List<Object[]>>> createSaveBoData2TableSql(List<String> list, DataObjectModel dataObject) {
		boolean isTenant = TenantUtil.isTenantEnabled() && !"-999".equals(TenantContext.getCurrentTenantId());
		if(isTenant) {
			// 获取业务对象的数据源
			String alias = dataObject.getBoDef().getDsAlias();
			boolean isAuth = TenantDatasourceUtil.isAuth(alias);

			if(isTenant && jdbctemplate && isAuth) {
				try {
					TenantContext.setTenantDatasource(true);
					boInstanceJdbcTemplate.setDsAliasLocal(alias);
					return boInstanceJdbcTemplate.createSaveBoData2TableSql(new ArrayList<>(), dataObject);
				} catch (Exception e) {
					throw e;
				} finally {
					TenantContext.clearTenantDatasource();
					boInstanceJdbcTemplate.removeDsAliasLocal();
				}
			}
			return genSaveBoData2TableSql(new ArrayList<>(), dataObject);
		}
		return genSaveBoData2TableSql(new ArrayList<>(), dataObject);
	}

	public Map<String, List<Object[]>> createRemoveDataObjectSql(String saveMode, String code, Integer version, String[] ids) {
		boolean isTenant = TenantUtil.isTenantEnabled() && !"-999".equals(TenantContext.getCurrentTenantId());
		if(isTenant) {
			// The definition is loaded only on the tenant branch, because its data source alias is
			// needed just to choose the route.
			BoDefPo boDefPo = boDefRepository.getByCode(code, version);
			// 获取业务对象的数据源
			String alias = boDefPo.getDsAlias();
			boolean isAuth = TenantDatasourceUtil.isAuth(alias);

			if(isTenant && jdbctemplate && isAuth) {
				try {
					TenantContext.setTenantDatasource(true);
					boInstanceJdbcTemplate.setDsAliasLocal(alias);
					return boInstanceJdbcTemplate.createRemoveDataObjectSql(saveMode, code, version, ids);
				} catch (Exception e) {
					throw e;
				} finally {
					TenantContext.clearTenantDatasource();
					boInstanceJdbcTemplate.removeDsAliasLocal();
				}
			}
			return genRemoveDataObjectSql(saveMode, code, version, ids);
		}

		return genRemoveDataObjectSql(saveMode, code, version, ids);

	}

	public Map<String, List<Object[]>> createRemoveDataObjectByLogicSql(String saveMode, String code, Integer version, String[] ids, boolean isOpenEsSyncOnline) {
		boolean isTenant = TenantUtil.isTenantEnabled() && !"-999".equals(TenantContext.getCurrentTenantId());
		if(isTenant) {
			// Same routing as plain removal, but the generators emit logical deletes (mode
			// "del_logic").
			BoDefPo boDefPo = boDefRepository.getByCode(code, version);
			// 获取业务对象的数据源
			String alias = boDefPo.getDsAlias();
			boolean isAuth = TenantDatasourceUtil.isAuth(alias);

			if(isTenant && jdbctemplate && isAuth) {
				try {
					TenantContext.setTenantDatasource(true);
					boInstanceJdbcTemplate.setDsAliasLocal(alias);
					return boInstanceJdbcTemplate.createRemoveDataObjectByLogicSql(saveMode, code, version, ids, isOpenEsSyncOnline);
				} catch (Exception e) {
					throw e;
				} finally {
					TenantContext.clearTenantDatasource();
					boInstanceJdbcTemplate.removeDsAliasLocal();
				}
			}
			return genRemoveDataObjectByLogicSql(saveMode, code, version, ids, isOpenEsSyncOnline);
		}
		return genRemoveDataObjectByLogicSql(saveMode, code, version, ids, isOpenEsSyncOnline);
	}

	/**
	 * 生成保存业务对象到数据库的sql语句
	 * <pre>
	 * 	保存是先生成sql，然后统一执行sql
	 * </pre>
	 */
	public Pair<List<String>, Pair<SqlMapVo, Map<String, List<Object[]>>>> genSaveBoData2TableSql(String saveMode, DataObjectModel dataObject) {
		// An empty data object yields null rather than an empty pair, so callers must check for
		// null.
		if(BeanUtils.isEmpty(dataObject)) {
			return null;
		}

		// 构建所有子表执行的sql
		List<String> list = FormDataExecutorStrategyFactory.get().execute(dataObject);

		// 创建主表数据生成sql
		Pair<SqlMapVo, Map<String, List<Object[]>>> second = createSaveBoData2TableSql(list, dataObject);

		// First element holds the child-table statements from the strategy; second holds the
		// main-table statement and the grouped batches.
		return Pair.of(list, second);
	}

	/**
	 * 创建主数据生成sql
	 */
	public Pair<SqlMapVo, Map<String, List<Object[]>>> genSaveBoData2TableSql(List<String> list, DataObjectModel dataObject) {
		try {
			// Instance data is keyed by business object code; the main table's own fields sit
			// under boDef.getCode().
			Map<String, Object> instDataMap = dataObject.instData2Map();
			// 取主表定义
			BoDefPo boDef = dataObject.getBoDef();
			if(logger.isDebugEnabled()) {
				logger.debug("datasource => {}", DbContextHolder.getDataSource());
			}

			//取主表的物理表
			boTableRepository.setForUpdate();
			// setForUpdate and removeForUpdate bracket the table lookup so the flag applies only
			// to this read.
			BoTablePo boTable = boTableRepository.getByDefCodeForCache(boDef.getCode(), boDef.getVersion());
			boTableRepository.removeForUpdate();

			// A definition without a generated physical table cannot be saved, so this fails with
			// a dedicated error code.
			if(BeanUtils.isEmpty(boTable)) {
				throw new BaseException(StateEnum.ERROR_FORM_BO_PHYSICAL_TABLE_GENERATED.getCode(), StateEnum.ERROR_FORM_BO_PHYSICAL_TABLE_GENERATED.getText());
			}

			// 过滤掉失效的字段
			BoInstanceUtil.filterTableColumn(boTable, boDef);

			String pkColumn = BoInstanceUtil.parsePkColumn(boTable);
			// The key path is "<code>.<pk column>", e.g. code "order" and column "id" give
			// "order.id", which is read from the data object.
			String pkCol = StringUtil.build(boDef.getCode(), ".", pkColumn);
			String id = dataObject.getString(pkCol);
			if(logger.isDebugEnabled()) {
				logger.debug("sql create id = {}, data = {}", id, instDataMap);
			}

			List<SqlMapVo> sqlMaps = null;
			// Defaults to insert; it switches to "upd" only when the operation mode says update or
			// the row already exists.
			String action = "add";
			Map<String, Object> extAttr = new HashMap<String, Object>();
			extAttr.put("tenantId", dataObject.getTenantId());
			extAttr.put("userId", dataObject.getCurUserId());
			extAttr.put("ip", dataObject.getOptIp());
			extAttr.put("version", dataObject.getVersion());
			extAttr.put("dataStatus", dataObject.getDataStatus());
			// A blank key means a new record: the object's generated id is written into the
			// main-table map, creating that map if it is absent, so the insert carries a key.
			if(StringUtil.isBlank(id)) {
				Map<String, Object> map = (Map<String, Object>) instDataMap.get(boDef.getCode());
				if(BeanUtils.isEmpty(map)) {
					map = new HashMap<String, Object>();
				}
				map.put(pkColumn, dataObject.getId());
				instDataMap.put(boDef.getCode(), map);

				// 添加到事务管理器以清除缓存
				TransactionHelper.addTransactionData(boInstance.getCacheName(), boInstance.getPKString(dataObject.getId()));
			} else {
				// 按数据对象指定的操作类型确定生成sql的动作，未指定时按数据是否存在判断
				String operationMode = dataObject.getOperationMode();
				// An explicit operation mode of "add" or "update" wins and skips the existence
				// query; any other value falls through to the database check.
				if("add".equalsIgnoreCase(operationMode)) {

					action = "add";
				} else if ("update".equalsIgnoreCase(operationMode)) {

					action = "upd";
				} else {
					// 添加到事务管理器以清除缓存
					TransactionHelper.addTransactionData(boInstance.getCacheName(), boInstance.getPKString(id));
					// Existence is looked up by key in the main table for this code and version;
					// when no row exists, the action stays "add".
					boolean hasData = boInstanceRepository.hasData("table", id, boDef.getCode(), boDef.getVersion());
					if(hasData) {
						action = "upd";
					}
				}
			}

			// Named-parameter mode stays on only while genSqlMap runs; the finally block at the
			// end of this method switches it off on every exit.
			physicalTableDataHandler.setMybatisNamedParamter();
			sqlMaps = physicalTableDataHandler.genSqlMap(boTable, instDataMap, action, extAttr);
			// No statements means the main row needs nothing further, so an empty SqlMapVo and an
			// empty map are returned instead of null.
			if(!BeanUtils.isNotEmpty(sqlMaps)) {
				// 主表已直接插入（自增主键），没有待执行的语句
				return Pair.of(new SqlMapVo(), new LinkedHashMap<String, List<Object[]>>());
			}

			SqlMapVo mainVo = null;
			// 构建需要执行的sql语句，待统一执行
			Map<String, List<Object[]>> sqls = new LinkedHashMap<String, List<Object[]>>(16);
			for (SqlMapVo sqlMap : sqlMaps) {
				// The statement flagged as main is tagged with the chosen action and returned to
				// the caller as the first element of the pair.
				if(sqlMap.isMain()) {
					sqlMap.setOp(action);
					mainVo = sqlMap;
				}
				if(logger.isDebugEnabled()) {
					logger.debug("=====> sql={}, params={}", sqlMap.getSql(), Arrays.toString(sqlMap.getParams().get(0)));
				}

				String pk = sqlMap.getMainKey();
				// On updates, each statement's cached entry is evicted right away, but only when
				// caching is on and the statement carries a main key.
				if("upd".equals(action)) {
					// 清除缓存
					if(boInstance.isCacheOpenning() && StringUtil.isNotBlank(pk)) {
						if(sqlMap.isMain()) {
							sqlMap.setOp("upd");
						}
						boInstance.getCache().evict(boInstance.getCacheName(), boInstance.getPKString(pk));
						if(logger.isDebugEnabled()) {
							logger.debug("<==Caching==> Evicting <{}> data from cache...", pk);
						}
					}
				}

				// Statements with identical SQL text share one entry: their parameter arrays are
				// appended to the list stored first, so the SQL runs once as a batch. For example,
				// two child rows with the same insert text give one key holding two arrays.
				List<Object[]> params = sqls.get(sqlMap.getSql());
				if(BeanUtils.isEmpty(params)) {
					params = sqlMap.getParams();
				} else {
					params.addAll(sqlMap.getParams());
				}
				sqls.put(sqlMap.getSql(), params);
			}

			// When no statement is flagged main, an empty SqlMapVo is returned in its place so
			// callers never receive a null first element.
			return Pair.of(mainVo == null ? new SqlMapVo() : mainVo, sqls);
		} catch (Exception e) {
			throw e;
		} finally {
			physicalTableDataHandler.removeMybatisNamedParamter();
		}
	}

	/**
	 * 生成从数据库中移除业务数据的sql
	 * <pre>
	 * 	移除是先生成SQL，然后统一执行sql
	 * </pre>
	 */
	public Map<String, List<Object[]>> genRemoveDataObjectSql(String saveMode, String code, Integer version, String[] ids) {
		// 创建主表数据生成sql
		return createRemoveBoDataFromTableSql(code, version, ids);
	}

	/**
	 * 逻辑删除使用
	 */
	public Map<String, List<Object[]>> genRemoveDataObjectByLogicSql(String saveMode, String code, Integer version, String[] ids, boolean isOpenEsSyncOnline) {
		// 创建主表数据生成sql
		return createRemoveBoDataFromTableByLogicSql(code, version, ids);
	}

	/**
	 * 生成从数据库中删除对应业务对象数据的sql，版本为空时取版本1
	 */
	private Map<String, List<Object[]>> createRemoveBoDataFromTableSql(String code, Integer version, String[] ids) {
		// An empty version falls back to 1 before the physical table is looked up.
		if(BeanUtils.isEmpty(version)) {
			version = 1;
		}
		BoTablePo boTable = boInstance.getBoTable(code, version);
		return createRemoveBoDataFromTableSql(code, version, ids, boTable);
	}

	/**
	 * 生成从数据库中删除对应业务对象数据的sql
	 */
	private Map<String, List<Object[]>> createRemoveBoDataFromTableSql(String code, Integer version, String[] ids, BoTablePo boTable) {
		return createRemoveBoDataFromTableSql("del", code, version, ids, boTable);
	}

	/**
	 * 逻辑删除使用
	 */
	private Map<String, List<Object[]>> createRemoveBoDataFromTableByLogicSql(String code, Integer version, String[] ids) {
		if(BeanUtils.isEmpty(version)) {
			version = 1;
		}
		BoTablePo boTable = boInstance.getBoTable(code, version);
		return createRemoveBoDataFromTableByLogicSql(code, version, ids, boTable);
	}

	/**
	 * 逻辑删除使用
	 */
	private Map<String, List<Object[]>> createRemoveBoDataFromTableByLogicSql(String code, Integer version, String[] ids, BoTablePo boTable) {
		// Same builder as physical removal, with mode "del_logic" passed to the handler.
		return createRemoveBoDataFromTableSql("del_logic", code, version, ids, boTable);
	}

	/**
	 * Builds delete statements of the given mode for each key and merges them by SQL text, in the
	 * same way as the save path.
	 */
	public Map<String, List<Object[]>> createRemoveBoDataFromTableSql(String saveDatabaseMode, String code, Integer version, String[] ids, BoTablePo boTable) {
		// 组织main表的数据
		DataObjectModel dataObject = null;

		Map<String, Object> instDataMap = null;

		Map<String, Object> extAttr = new HashMap<String, Object>();

		// The acting user id is passed to the handler; the save path also passes tenant, ip,
		// version and status.
		extAttr.put("userId", ContextUtil.getCurrentUserId());

		// 构建需要执行的sql语句，待统一执行
		Map<String, List<Object[]>> sqls = new LinkedHashMap<String, List<Object[]>>(16);
		// Each key is handled on its own: register cache cleanup, load the stored record, generate
		// its statements. An empty key array returns an empty map.
		for (String pk : ids) {

			// 添加到事务管理器以清除缓存
			TransactionHelper.addTransactionData(getCacheName(), getPKString(pk));
			boInstanceRepository.setForUpdate();
			// The stored record is loaded between setForUpdate and removeForUpdate, so the flag
			// covers only this read.
			dataObject = boInstanceRepository.getDataObjectModel("table", pk, code, version);
			boInstanceRepository.removeForUpdate();

			// 生成数据 sqlList
			instDataMap = dataObject.instData2Map();

			List<SqlMapVo> sqlMaps = new ArrayList<SqlMapVo>();
			try {
				// Named-parameter mode is switched on and off around each key's generation rather
				// than once for the whole loop.
				physicalTableDataHandler.setMybatisNamedParamter();
				sqlMaps = physicalTableDataHandler.genSqlMap(boTable, instDataMap, saveDatabaseMode, extAttr);
			} finally {
				physicalTableDataHandler.removeMybatisNamedParamter();
			}
			if(!BeanUtils.isEmpty(sqlMaps)) {
				for (SqlMapVo sqlMap : sqlMaps) {
					if(logger.isDebugEnabled()) {
						logger.debug("=====> sql={}, params={}", sqlMap.getSql(), Arrays.toString(sqlMap.getParams().get(0)));
					}

					// 清除缓存
					String sqlpk = sqlMap.getMainKey();
					// Each generated statement with a main key evicts that entry from the cache
					// right away, in addition to the transaction-level registration made for the
					// key.
					if(isCacheOpenning() && StringUtil.isNotBlank(sqlpk)) {
						getCache().evict(getCacheName(), getPKString(sqlpk));
						if(logger.isDebugEnabled()) {
							logger.debug("<==Caching==> Evicting <{}> data from cache...", sqlpk);
						}
					}

					// Grouping by SQL text lets deletes for many keys share one statement with
					// several parameter arrays.
					List<Object[]> params = sqls.get(sqlMap.getSql());
					if(BeanUtils.isEmpty(params)) {
						params = sqlMap.getParams();
					} else {
						params.addAll(sqlMap.getParams());
					}
					sqls.put(sqlMap.getSql(), params);
				}

			}

		}
		return sqls;
	}

	/**
	 * These helpers forward to boInstance so the delete path uses the same cache channel, cache
	 * name and key format as the save path.
	 */
	private CacheChannel getCache() {
		return this.boInstance.getCache();
	}

	private String getPKString(String pk) {
		return this.boInstance.getPKString(pk);
	}

	private boolean isCacheOpenning() {
		return this.boInstance.isCacheOpenning();
	}

	private String getCacheName() {
		return this.boInstance.getCacheName();
	}
}
