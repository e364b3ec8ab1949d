/*
 * Builds parameterized SQL statements (select, key select, insert, update, physical delete and
 * logical delete) for a business-object table and its nested sub-tables from a nested data map.
 * The public list-returning genSqlMap reads the master row under the table's def code, picks a
 * mode ("add", "upd", "del", "del_logic"), builds that row's statement, then hands child rows to
 * genSubSql, which chooses each child's own mode and copies the parent key into its foreign key
 * before recursing. A per-thread flag switches every placeholder between JDBC "?" and MyBatis
 * "#{pN...}"; in each builder the counter N and the param array grow together, so pN always names
 * slot N. Delete builders add dependent rows' statements before the parent row's statement, and
 * some delete paths query the database for existing child rows. The BoTablePo objects passed in
 * are changed during generation (id, bizId, parentId), and later steps read those values back.
 */
package com.lc.ibps.base.bo.handler.impl;

import cn.hutool.core.util.NumberUtil;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.api.base.query.QueryOperation;
import com.lc.ibps.api.bo.constants.BoRelation;
import com.lc.ibps.base.bo.handler.PhysicalTableDataHandler;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.dao.BoAttrColumnQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.Collections;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringConverter;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.DateFormatUtil;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.jdbc.JdbcTemplateProvider;
import com.lc.ibps.base.db.mybatis.MybatisTemplateProvider;
import com.lc.ibps.base.db.util.TableMetaUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.table.model.Column;

import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 物理表数据Handler<br>
 * 创建物理表对应SQL操作
 */
@Service
public class PhysicalTableDataHandlerImpl implements PhysicalTableDataHandler {

	private static final Logger logger = LoggerFactory.getLogger(PhysicalTableDataHandlerImpl.class);

	/**
	 * Starting every WHERE with an always-true test lets each condition be appended as " and
	 * col=?" without tracking whether it is the first one.
	 */
	private static final String WHERE_CLAUSE = " WHERE 1 = 1 ";

	/**
	 * 按主键排序时是否升序
	 */
	@Value("${business.table.sub.order.asc:true}")
	private boolean asc;

	@Resource
	@Lazy
	private BoAttrColumnQueryDao boAttrColumnQueryDao;

	@Resource
	@Lazy
	protected CurrentContext currentContext;

	/**
	 * Used only to run the master insert at once when a numeric auto-increment key must be known
	 * before child rows are built.
	 */
	@Resource
	@Lazy
	protected JdbcTemplateProvider jdbcTemplateProvider;

	/**
	 * Used by getDatas to read existing rows when a delete must cascade to children that are not
	 * in the submitted data.
	 */
	@Resource
	@Lazy
	protected MybatisTemplateProvider mybatisTemplateProvider;


	// 使用MyBatis Named参数标识
	private static final ThreadLocal<String> LOCAL_MYBATIS_NAMED_PARAMTER = new TransmittableThreadLocal<>();

	/*
	// ===================================================================================
	// Mybatis Named Paramter 操作（开始）
	// ===================================================================================
	 */

	/**
	 * 启用自动识别字段类型<br>
	 * 使用MyBatis Named参数标识
	 *
	 * @return 是否启用
	 */
	private boolean isMybatisNamedParamter() {
		// Only presence matters: any non-null value turns named placeholders on, and the stored
		// "0" itself is never read.
		return LOCAL_MYBATIS_NAMED_PARAMTER.get() != null;
	}

	/**
	 * 设置标记，启用自动识别字段类型<br>
	 * 使用MyBatis Named参数标识
	 */
	@Override
	public void setMybatisNamedParamter() {
		// The flag stays on for this thread until removeMybatisNamedParamter is called, so every
		// statement built in between uses "#{pN}" placeholders instead of "?".
		LOCAL_MYBATIS_NAMED_PARAMTER.set("0");
	}

	/**
	 * 清除标记，禁用自动识别字段类型<br>
	 * 使用MyBatis Named参数标识
	 */
	@Override
	public void removeMybatisNamedParamter() {
		LOCAL_MYBATIS_NAMED_PARAMTER.remove();
	}

	/*
	 // ===================================================================================
	 // Mybatis Named Paramter 操作（结束）
	 // ===================================================================================
	 */

	@Override
	public SqlMapVo genSqlMap(BoTablePo boTable, String bizId) {
		// Defaults to master mode, so the WHERE clause matches primary key columns and the rows
		// are ordered by the key.
		return genSqlMap(boTable, bizId, true);
	}

	@Override
	public SqlMapVo genSqlMap(BoTablePo boTable, String bizId, boolean isMaster) {
		return createSelectSqlMap(boTable, bizId, isMaster);
	}

	@Override
	public SqlMapVo genCountSqlMap(BoTablePo boTable, String bizId, boolean isMaster) {
		return createSelectCountSqlMap(boTable, bizId, isMaster);
	}

	/**
	 * Selects every bo column of the table; master mode filters on each primary key column, sub
	 * mode on each foreign key column, and the same bizId is bound to every condition. Example in
	 * "?" mode with columns ID_ and NAME_, key ID_ of type varchar and bizId "42": "SELECT  ID_,
	 * NAME_ FROM T WHERE 1 = 1  and ID_=? ORDER BY ID_ ASC " with params ["42"].
	 */
	private SqlMapVo createSelectSqlMap(BoTablePo boTable, String bizId, boolean isMaster) {
		SqlMapVo sqlMap = new SqlMapVo();

		// Grown by one slot per condition through Arrays.copyOf, so its length always equals the
		// number of placeholders written.
		Object[] param = new Object[0];
		StringBuilder sql = new StringBuilder("SELECT ");
		List<BoColumnPo> boColumnList = boTable.getBoColumnList();

		for (BoColumnPo bc : boColumnList) {
			sql.append(" ").append(bc.getName()).append(",");
		}
		// Drops the comma left after the last column name.
		sql.setLength(sql.length() - 1);
		sql.append(" FROM ").append(boTable.getName()).append(WHERE_CLAUSE);

		// Holds the last primary key column name seen; it is only set in master mode, so a foreign
		// key select carries no ORDER BY.
		String pk = null;
		int paramterIndex = 0;
		if (isMaster) {
			List<Column> pkColumns = boTable.getPrimayKey();
			for (Column col : pkColumns) {
				String colName = col.getName();
				pk = colName;
				// 启用自动识别字段类型
				if (isMybatisNamedParamter()) {
					// Only date and number columns get a type suffix, taken from the D and L query
					// operations and written straight after the parameter name; other types get
					// none.
					String jdbcType = "";
					if ("date".equalsIgnoreCase(col.getColumnType())) {
						jdbcType = QueryOperation.D.jdbcType();
					} else if ("number".equalsIgnoreCase(col.getColumnType())) {
						jdbcType = QueryOperation.L.jdbcType();
					}
					sql.append(" ").append("and").append(" ").append(colName).append("=").append("#{p").append(paramterIndex++).append(jdbcType).append("}");
				} else {
					sql.append(" ").append("and").append(" ").append(colName).append("=?");
				}
				param = Arrays.copyOf(param, param.length + 1);
				// An int or number key with an empty bizId binds 0 instead of the empty value; a
				// non-empty bizId is bound as the string itself, not converted to a number.
				if ("int".equalsIgnoreCase(col.getColumnType()) || "number".equalsIgnoreCase(col.getColumnType())) {
					if (StringUtil.isEmpty(bizId)) {
						param[param.length - 1] = 0;
					} else {
						param[param.length - 1] = bizId;
					}
				} else {
					param[param.length - 1] = bizId;
				}
			}
		} else {
			// Sub mode: rows whose foreign key equals bizId, that is all rows hanging under one
			// parent, are matched.
			List<Column> fkColumns = boTable.getForeignKey();
			for (Column col : fkColumns) {
				String colName = col.getName();
				// 启用自动识别字段类型
				if (isMybatisNamedParamter()) {
					String jdbcType = "";
					if ("date".equalsIgnoreCase(col.getColumnType())) {
						jdbcType = QueryOperation.D.jdbcType();
					} else if ("number".equalsIgnoreCase(col.getColumnType())) {
						jdbcType = QueryOperation.L.jdbcType();
					}
					sql.append(" ").append("and").append(" ").append(colName).append("=").append("#{p").append(paramterIndex++).append(jdbcType).append("}");
				} else {
					sql.append(" ").append("and").append(" ").append(colName).append("=?");
				}
				param = Arrays.copyOf(param, param.length + 1);
				if ("int".equalsIgnoreCase(col.getColumnType()) || "number".equalsIgnoreCase(col.getColumnType())) {
					if (StringUtil.isEmpty(bizId)) {
						param[param.length - 1] = 0;
					} else {
						param[param.length - 1] = bizId;
					}
				} else {
					param[param.length - 1] = bizId;
				}
			}
		}

		// 按主键排序
		if (StringUtil.isNotEmpty(pk)) {
			// asc comes from business.table.sub.order.asc and defaults to true.
			if (asc) {
				sql.append(" ORDER BY ").append(pk).append(" ASC ");
			} else {
				sql.append(" ORDER BY ").append(pk).append(" DESC ");
			}
		}

		sqlMap.setSql(sql.toString());
		sqlMap.setParam(param);
		// The alias travels with the statement so the caller can run it on the table's own data
		// source.
		sqlMap.setDsAlias(boTable.getDsAlias());
		return sqlMap;
	}

	/**
	 * Selects the primary key columns (not a COUNT expression) of the rows whose keys equal bizId.
	 * The FROM/WHERE part goes into a second builder so the select list can be finished and its
	 * trailing comma cut before the two are joined.
	 */
	private SqlMapVo createSelectCountSqlMap(BoTablePo boTable, String bizId, boolean isMaster) {
		SqlMapVo sqlMap = new SqlMapVo();
		Object[] param = new Object[0];
		StringBuilder selectSql = new StringBuilder("SELECT ");
		int paramterIndex = 0;
		if (isMaster) {
			StringBuilder sql = new StringBuilder().append(" FROM ").append(boTable.getName()).append(WHERE_CLAUSE);
			List<Column> pkColumns = boTable.getPrimayKey();
			for (Column col : pkColumns) {
				String colName = col.getName();
				selectSql.append(colName).append(",");
				// 启用自动识别字段类型
				if (isMybatisNamedParamter()) {
					String jdbcType = "";
					if ("date".equalsIgnoreCase(col.getColumnType())) {
						jdbcType = QueryOperation.D.jdbcType();
					} else if ("number".equalsIgnoreCase(col.getColumnType())) {
						jdbcType = QueryOperation.L.jdbcType();
					}
					sql.append(" ").append("and").append(" ").append(colName).append("=").append("#{p").append(paramterIndex++).append(jdbcType).append("}");
				} else {
					sql.append(" ").append("and").append(" ").append(colName).append("=?");
				}
				param = Arrays.copyOf(param, param.length + 1);
				// Same binding rule as createSelectSqlMap: a numeric key with an empty bizId binds
				// 0, any other case binds bizId as given.
				if ("int".equalsIgnoreCase(col.getColumnType()) || "number".equalsIgnoreCase(col.getColumnType())) {
					if (StringUtil.isEmpty(bizId)) {
						param[param.length - 1] = 0;
					} else {
						param[param.length - 1] = bizId;
					}
				} else {
					param[param.length - 1] = bizId;
				}
			}
			// Cuts the comma after the last key column before the FROM part is appended.
			selectSql.setLength(selectSql.length() - 1);
			selectSql.append(sql);
		}
		sqlMap.setSql(selectSql.toString());
		sqlMap.setParam(param);
		sqlMap.setDsAlias(boTable.getDsAlias());
		return sqlMap;
	}

	// ==== 生成数据到库的SQL ====

	/**
	 * 生成Sql语句<br>
	 * {@code
	 * {cus_order={_id=408388985276467200, ORDER_CODE_=111, ....,cus_order_item=[{_id=408388985659801600, CUS_ORDER_ID_=111,......, cus_order_sub_item=[{_id=408388985958867968, NAME_=wwwwwww}]}]}}
	 * }
	 *
	 * @param boTable     物理表实体
	 * @param saveMode    保存模式
	 * @param instDataMap 数据容器
	 * @return List<SqlMapVo> Sql语句集合
	 */
	@Override
	public List<SqlMapVo> genSqlMap(BoTablePo boTable, Map<String, Object> instDataMap, String saveMode, Map<String, Object> extAttr) {
		if (logger.isDebugEnabled()) {
			logger.debug("sql create , saveMode = {}, data = {}", saveMode, instDataMap);
		}
		// The public entry always treats the table as master, so the row is looked up under its
		// def code inside instDataMap.
		return genSqlMap(boTable, instDataMap, saveMode, true, extAttr);
	}


	/**
	 * 生成Sql语句<br>
	 * {@code
	 * {cus_order={_id=408388985276467200, ORDER_CODE_=111, ....,cus_order_item=[{_id=408388985659801600, CUS_ORDER_ID_=111,......, cus_order_sub_item=[{_id=408388985958867968, NAME_=wwwwwww}]}]}}
	 * }
	 *
	 * @param objTable    逻辑表实体
	 * @param saveMode    保存模式
	 * @param instDataMap 数据容器
	 * @param isMaster    是否主表生成Sql语句
	 * @return List<SqlMapVo> Sql语句集合
	 */
	@SuppressWarnings("unchecked")
	private List<SqlMapVo> genSqlMap(BoTablePo objTable, Map<String, Object> instDataMap, String saveMode, boolean isMaster, Map<String, Object> extAttr) {
		// Handles one row of one table and then its children. For the master, instDataMap is the
		// outer wrapper; for a sub-table call it is already the row map. Returned statements are
		// in execution order: the row's own statement first for add and upd, child statements from
		// genSubSql after it, while delete lists put dependents before the row they hang under.
		List<SqlMapVo> sqls = new ArrayList<SqlMapVo>();
		SqlMapVo vo = null;
		Map<String, Object> masterDataMap = instDataMap;

		if (isMaster) {
			// Example: with instDataMap {cus_order={_id=..., ORDER_CODE_=111,
			// cus_order_item=[...]}} and def code cus_order, masterDataMap becomes the inner map
			// that also holds the child lists.
			masterDataMap = (Map<String, Object>) instDataMap.get(objTable.getDefCode());
		}

		if (logger.isDebugEnabled()) {
			logger.debug("sql create = {}", masterDataMap);
		}

		// No row data means no statements at all, neither for this table nor for its children.
		if (BeanUtils.isEmpty(masterDataMap)) {
			return sqls;
		}


		String masterId = null;

		// Only the first primary key column decides the key attribute and its type; a table with
		// no key falls back to attribute "id" of type varchar.
		List<Column> pks = objTable.getPrimayKey();
		String pkKey = "id";
		String pkType = "varchar";

		if (BeanUtils.isNotEmpty(pks)) {
			pkKey = objTable.getPrimayKey().get(0).getAttrCode();
			pkType = objTable.getPrimayKey().get(0).getColumnType();
		}
		// 如果主键不存在
		if (BeanUtils.isEmpty(masterDataMap.get(pkKey))) {
			saveMode = "add";
		}

		if ("add".equalsIgnoreCase(saveMode)) {
			// Numeric keys are treated as database-generated, which is accepted only when
			// getDbType reports "mysql"; any other database type raises
			// ERROR_SQL_PRIMARY_KEY_AUTO_INCREMENTING_ONLY_MYSQL.
			if ("int".equalsIgnoreCase(pkType) || "number".equalsIgnoreCase(pkType)) {

				String dbtype = getDbType(objTable);
				if (!"mysql".equals(dbtype)) {
					throw new BaseException(StateEnum.ERROR_SQL_PRIMARY_KEY_AUTO_INCREMENTING_ONLY_MYSQL.getCode(),
							StateEnum.ERROR_SQL_PRIMARY_KEY_AUTO_INCREMENTING_ONLY_MYSQL.getText());
				}

				// Empty here only when the key was missing; an explicit "add" that already carries
				// a numeric key goes to the else branch below.
				if (BeanUtils.isEmpty(masterDataMap.get(pkKey))) {
					boolean flag = false;
					// Named mode is switched off while this insert is built, so it always carries
					// "?" placeholders, which the direct JdbcTemplate call below needs; the flag
					// is put back afterwards only if it was on before.
					if (isMybatisNamedParamter()) {
						flag = true;
						removeMybatisNamedParamter();
					}
					// pkValue is null, so the key column is bound as null and the database
					// supplies the value.
					vo = createInsertSqlMap(objTable, null, masterDataMap, isMaster, extAttr);
					// 生成插入语句后恢复命名参数标记
					if (flag) {
						setMybatisNamedParamter();
					}
					// 存在子表时先插入主表以获取自增主键
					if (BeanUtils.isNotEmpty(vo) && objTable.getSubTableList().size() > 0) {
						JdbcTemplate jdbcTemplate;
						// Runs on the table's own data source alias, or on the default alias when
						// the table has none.
						if (StringUtil.isNotEmpty(vo.getDsAlias())) {
							jdbcTemplate = TableMetaUtil.getJdbcTemplateByDsAlias(vo.getDsAlias());
						} else {
							jdbcTemplate = TableMetaUtil.getJdbcTemplateByDsAlias(DataSourceUtil.getDefaultDsAlias());
						}
						int idValue = this.jdbcTemplateProvider.insertAndGetAutoIncrementId(jdbcTemplate, vo.getSql(), vo.getParams().get(0));

						// masterId keeps the generated key as text, the form used for every key
						// value passed down to children.
						masterId = StringUtil.build(idValue, "");
						objTable.setId(masterId);
						masterDataMap.put(pkKey, masterId);

					} else {
						sqls.add(vo);
					}
				} else {

					// The key is non-empty on this path, so the supplied value is kept; it becomes
					// the table's id and bizId and the value bound to the key column.
					masterId = BeanUtils.isEmpty(masterDataMap.get(pkKey)) ? UniqueIdUtil.getId() : masterDataMap.get(pkKey).toString();
					objTable.setId(masterId);
					objTable.setBizId(masterId);
					masterDataMap.put(pkKey, masterId);

					vo = createInsertSqlMap(objTable, masterId, masterDataMap, isMaster, extAttr);
					if (BeanUtils.isNotEmpty(vo)) {
						sqls.add(vo);
					}
				}

			} else {
				// Non-numeric keys get a fresh UniqueIdUtil id when missing. Writing it back into
				// the row map lets child rows and the caller see the same id, and bizId becomes
				// the statement's main key.
				masterId = BeanUtils.isEmpty(masterDataMap.get(pkKey)) ? UniqueIdUtil.getId() : masterDataMap.get(pkKey).toString();
				objTable.setBizId(masterId);
				masterDataMap.put(pkKey, masterId);

				vo = createInsertSqlMap(objTable, masterId, masterDataMap, isMaster, extAttr);
				if (BeanUtils.isNotEmpty(vo)) {
					sqls.add(vo);
				}
			}
		} else if ("upd".equalsIgnoreCase(saveMode)) {
			// The key is non-empty here because an empty key already switched the mode to add.
			objTable.setBizId(masterDataMap.get(pkKey).toString());
			vo = createUpdateSqlMap(objTable, masterDataMap, isMaster, extAttr);
			if (BeanUtils.isNotEmpty(vo)) {
				sqls.add(vo);
			}
		} else if ("del".equalsIgnoreCase(saveMode)) {
			objTable.setBizId(masterDataMap.get(pkKey).toString());
			// Builds this row's delete plus deletes for any child rows present in the row map; see
			// createDeleteSqlMap for the ordering.
			List<SqlMapVo> sqlVos = createDeleteSqlMap(objTable, masterDataMap, isMaster, extAttr);
			if (BeanUtils.isNotEmpty(sqlVos)) {
				sqls.addAll(sqlVos);
			}

			// 子表删除时，同时删除其下级子表中关联的数据
			if (!isMaster && objTable.hasSub()) {
				List<Column> pkCols = objTable.getPrimayKey();
				String parentPkKey = pkCols.get(0).getAttrCode();
				List<BoTablePo> subTables = objTable.getSubTableList();
				for (BoTablePo subBoTable : subTables) {
					List<Column> subPkCols = subBoTable.getPrimayKey();
					String subPkKey = subPkCols.get(0).getAttrCode();
					SqlMapVo selectSql = createSelectSqlMap(subBoTable, masterDataMap.get(BeanUtils.isNotEmpty(subBoTable.getFkRelColumn()) ? subBoTable.getFkRelColumn().getAttrCode() : parentPkKey).toString(), false);
					List<Map<String, Object>> datas = getDatas(subBoTable, selectSql);
					if (BeanUtils.isNotEmpty(datas)) {
						Map<String, Object> subDataMap = new HashMap<>();
						for (Map<String, Object> data : datas) {
							String subId = MapUtil.getString(data, subPkKey);
							// One map is reused for every found row; createDeleteSqlMapSingle
							// copies the value into its param array before the next pass
							// overwrites it.
							subDataMap.clear();
							subDataMap.put(subPkKey, subId);
							List<SqlMapVo> subSqlVos = createDeleteSqlMap(subBoTable, subDataMap, false, extAttr);
							if (BeanUtils.isNotEmpty(subSqlVos)) {
								sqls.addAll(subSqlVos);
							}
						}
					}
				}
				return sqls;
			}
		} else if ("del_logic".equalsIgnoreCase(saveMode)) {
			objTable.setBizId(masterDataMap.get(pkKey).toString());
			// Logical delete: an update that marks DELETED_ instead of removing rows, cascading
			// the same way as the physical delete.
			List<SqlMapVo> sqlVos = createDeleteLogicSqlMap(objTable, masterDataMap, isMaster, extAttr);
			if (BeanUtils.isNotEmpty(sqlVos)) {
				sqls.addAll(sqlVos);
			}
		}

		// Master deletes end here because createDeleteSqlMap and createDeleteLogicSqlMap have
		// already walked every child table.
		if (isMaster && ("del".equalsIgnoreCase(saveMode) || "del_logic".equalsIgnoreCase(saveMode))) {
			return sqls;
		}

		// Children receive this row's key value as their foreign key unless a child defines its
		// own fkRel column; the pkKey argument is replaced inside genSubSql for each child table.
		return genSubSql(sqls, objTable.getSubTableList(), masterDataMap, MapUtil.getString(masterDataMap, pkKey), pkKey, saveMode, extAttr);

	}

	/**
	 * 生成子表Sql语句
	 *
	 * @param sqls          Sql语句集合
	 * @param subTableList  子表实体list
	 * @param masterDataMap 数据容器
	 * @param boTableId     主表数据的主键
	 * @param fkKey         外键
	 * @param saveMode      保存模式
	 * @return List<SqlMapVo> Sql语句集合
	 */
	@SuppressWarnings("unchecked")
	private List<SqlMapVo> genSubSql(List<SqlMapVo> sqls, List<BoTablePo> subTableList, Map<String, Object> masterDataMap, String boTableId, String fkKey, String saveMode, Map<String, Object> extAttr) {
		// Walks each child table of one parent row. ONE2ONE children must be a single map and
		// ONE2MANY children a list of maps; a mismatched shape raises an error naming the table's
		// comment, and any other relation value is rejected. Child tables without data in the row
		// are skipped.
		if (BeanUtils.isEmpty(subTableList)) {
			return sqls;
		}

		for (BoTablePo subTable : subTableList) {
			if (null == subTable) {
				continue;
			}

			fkKey = subTable.getForeignKey().get(0).getAttrCode();

			Object val = boTableId;

			// 处理关系字段与外键关联，外键值不再是主表id字段值，而是与子表关系对应的字段值
			if (BeanUtils.isNotEmpty(subTable.getFkRelColumn())) {
				// Example: if the child links on the parent's attribute orderCode and the parent
				// row has orderCode=111, the child's foreign key gets "111" instead of the
				// parent's id.
				val = masterDataMap.get(subTable.getFkRelColumn().getAttrCode());
			}
			Object subObject = masterDataMap.get(subTable.getDefCode());
			if (BeanUtils.isEmpty(subObject)) {
				continue;
			}

			if (BoRelation.ONE2ONE.getValue().equals(subTable.getRelation())) {
				if (!(subObject instanceof Map)) {
					throw new BaseException(StateEnum.ERROR_SQL_CHILD_TABLE_RELATIONSHIP_ONETOMANY_ONETOONE.getCode(),
							String.format(StateEnum.ERROR_SQL_CHILD_TABLE_RELATIONSHIP_ONETOMANY_ONETOONE.getText(), subTable.getComment()),
							subTable.getComment());
				}

				Map<String, Object> subDataMap = (Map<String, Object>) subObject;
				// A child row may carry its own mode in "_subDataSaveSign"; without it the
				// parent's mode is used.
				String subDataSaveSign = MapUtil.getString(subDataMap, "_subDataSaveSign", saveMode);
				genSubSql(subDataSaveSign, extAttr, sqls, val.toString(), subTable, subDataMap);
			} else if (BoRelation.ONE2MANY.getValue().equals(subTable.getRelation())) {
				if (!(subObject instanceof List)) {
					throw new BaseException(StateEnum.ERROR_SQL_CHILD_TABLE_RELATIONSHIP_ONETOONE_ONETOMANY.getCode(),
							String.format(StateEnum.ERROR_SQL_CHILD_TABLE_RELATIONSHIP_ONETOONE_ONETOMANY.getText(), subTable.getComment()),
							subTable.getComment());
				}

				List<Object> subDatas = (List<Object>) subObject;
				if (BeanUtils.isEmpty(subDatas)) {
					continue;
				}
				if (logger.isDebugEnabled()) {
					logger.debug("saveMode = {}, subTable = {}, subDataSize = {}", saveMode, subTable.getDefCode(), subDatas.size());
				}
				// Each list element becomes its own row-level call, so one ONE2MANY child table
				// can mix inserts, updates and deletes in one save.
				for (Object subData : subDatas) {
					Map<String, Object> subDataMap = (Map<String, Object>) subData;
					String subDataSaveSign = MapUtil.getString(subDataMap, "_subDataSaveSign", saveMode);
					genSubSql(subDataSaveSign, extAttr, sqls, val.toString(), subTable, subDataMap);
				}
			} else {
				throw new BaseException(StateEnum.ERROR_FORM_RELATIONSHIP_NOT_SUPPORTED.getCode(),
						String.format(StateEnum.ERROR_FORM_RELATIONSHIP_NOT_SUPPORTED.getText(), subTable.getRelation()),
						subTable.getRelation());
			}
		}
		return sqls;
	}

	/**
	 * Applies one child row's mode. An empty mode together with a key value present is treated as
	 * an update.
	 */
	private void genSubSql(String saveMode, Map<String, Object> extAttr, List<SqlMapVo> sqls, String masterId, BoTablePo subTable, Map<String, Object> subDataMap) {
		String fkKey = null;
		if (StringUtil.isEmpty(saveMode)) {
			String pkCode = subTable.getPrimayKey().get(0).getAttrCode();
			if (BeanUtils.isNotEmpty(subDataMap.get(pkCode))) {
				saveMode = "upd";
			}
		}
		// An update writes the parent key into the row map because createUpdateSqlMap takes every
		// column value, the foreign key included, from that map.
		if ("upd".equalsIgnoreCase(saveMode)) {
			fkKey = subTable.getForeignKey().get(0).getAttrCode();
			subDataMap.put(fkKey, masterId);
			subTable.setParentId(masterId);
			sqls.addAll(genSqlMap(subTable, subDataMap, "upd", false, extAttr));
		} else {
			if ("add".equalsIgnoreCase(saveMode)) {
				// An insert needs only parentId on the table, because createInsertSqlMap binds the
				// foreign key column from getParentId rather than from the row map.
				subTable.setParentId(masterId);
			} else if ("del".equalsIgnoreCase(saveMode)) {
				// 删除只需要外键信息
				fkKey = subTable.getForeignKey().get(0).getAttrCode();
				// 将父表ID设置为外键
				subDataMap.put(fkKey, masterId);
				subTable.setParentId(masterId);
			}
			// parentId lives on the shared BoTablePo, so each row's statement has to be built
			// before the next row overwrites it; this call does so before returning.
			sqls.addAll(genSqlMap(subTable, subDataMap, saveMode, false, extAttr));
		}
	}

	/**
	 * 插入数据到库
	 *
	 * @param boTable     逻辑表
	 * @param pkValue     主表主键id
	 * @param subDataMap  数据容器
	 * @param isMain      是否是主表
	 * @param extAttr     扩展属性
	 * @return SqlMapVo SQL 语句
	 */
	private SqlMapVo createInsertSqlMap(BoTablePo boTable, String pkValue, Map<String, Object> subDataMap, boolean isMain, Map<String, Object> extAttr) {
		// Builds one insert over every column in getColumnList order, keeping the column list and
		// the values list in step. The key binds pkValue, the foreign key binds parentId, and
		// empty audit columns are filled: VERSION_ with 1, CREATE_TIME_ and UPDATE_TIME_ with the
		// current time, DELETED_ with "N", and IP_, TENANT_ID_, DATA_STATUS_, CREATE_BY_ from
		// extAttr. Any other column binds the row map value found under its attribute code.
		SqlMapVo sqlMap = new SqlMapVo();

		StringBuilder sql = new StringBuilder();
		StringBuilder sqlValue = new StringBuilder();
		List<Object[]> params = new ArrayList<Object[]>();
		Object[] param = new Object[0];

		String tableName = boTable.getName();
		List<Column> columns = boTable.getColumnList();

		// A table without columns cannot produce an insert and raises
		// ERROR_FORM_BO_OBJECT_FIELDS_LIST.
		if (Collections.isEmpty(columns)) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_OBJECT_FIELDS_LIST.getCode(), StateEnum.ERROR_FORM_BO_OBJECT_FIELDS_LIST.getText());
		}

		sql.append("insert into ").append(tableName).append("(");
		sqlValue.append("values(");

		int paramterIndex = 0;
		for (Column col : columns) {
			String colName = col.getName();
			String attrCode = col.getAttrCode();
			Object colValue = subDataMap.get(attrCode);
			// 调试模式打印具体字段属性和值
			if (logger.isDebugEnabled()) {
				logger.debug("table name {},colName {}, attrCode {}, colValue {}.", boTable.getName(), colName, attrCode, colValue);
			}
			sql.append(colName).append(",");

			// Empty unless the database is postgres and the column type is "number"; a non-empty
			// mask turns on the to_number wrapping below.
			String numericFormat = solvePostgresNumeric(boTable, col);

			// Named placeholders always state a jdbcType here: date becomes TIMESTAMP, number
			// NUMERIC, int INTEGER, and any other type its upper-cased name, so "varchar" gives
			// VARCHAR. The postgres to_number wrapping is applied only in "?" mode.
			if (isMybatisNamedParamter()) {
				sqlValue.append("#{p").append(paramterIndex++);
				if ("date".equalsIgnoreCase(col.getColumnType())) {
					// 日期使用JDBCType.TIMESTAMP
					sqlValue.append(",jdbcType=");
					sqlValue.append(JDBCType.TIMESTAMP);
				} else {
					sqlValue.append(",jdbcType=");
					if ("number".equalsIgnoreCase(col.getColumnType())) {
						// 支持小数类型的
						sqlValue.append(JDBCType.NUMERIC);
					} else if ("int".equalsIgnoreCase(col.getColumnType())) {
						sqlValue.append(JDBCType.INTEGER);
					} else {
						sqlValue.append(col.getColumnType().toUpperCase());
					}
				}
				sqlValue.append("}").append(",");
			} else {
				// A postgres number column receiving a non-Number value is converted in SQL with
				// to_number and the column's digit mask; Number values are bound directly.
				if (StringUtil.isNotBlank(numericFormat) && !(colValue instanceof Number)) {
					// postgres需要特殊处理  to_number(pg_test.q, '999999999.99')
					sqlValue.append("to_number(?||'','" + numericFormat + "')").append(",");
				} else {
					sqlValue.append("?").append(",");
				}
			}

			param = Arrays.copyOf(param, param.length + 1);

			// 主键
			if ("Y".equalsIgnoreCase(col.getIsPk())) {
				// The key binds the pkValue argument, not the row map, which is why the
				// auto-increment path, passing null, leaves it to the database.
				param[param.length - 1] = pkValue;
			} else if (StringUtil.isNotEmpty(boTable.getFkColumn()) && boTable.getFkColumn().equals(col.getName())) { // 外键赋值
				// getFkColumn is compared with the column name exactly, and the value comes from
				// parentId as set by genSubSql.
				param[param.length - 1] = boTable.getParentId();
			} else if ("int".equalsIgnoreCase(col.getColumnType()) || "number".equalsIgnoreCase(col.getColumnType())) { // 版本号，默认给一个值
				// A submitted VERSION_ is kept; only an empty one starts at 1.
				if ("VERSION_".equalsIgnoreCase(colName) && BeanUtils.isEmpty(colValue)) { // 为空，默认设置初始化
					param[param.length - 1] = 1;
				} else {
					// 数值
					param[param.length - 1] = parseNumberValue(colValue);
				}
			} else if ("date".equalsIgnoreCase(col.getColumnType())) {
				// 【附加】处理时间为字符串的情况
				if (("CREATE_TIME_".equalsIgnoreCase(colName) || "UPDATE_TIME_".equalsIgnoreCase(colName)) && BeanUtils.isEmpty(colValue)) {
					// Only empty creation and update times are stamped; any other date value goes
					// through parseDateValue, so strings are parsed and Date objects pass through.
					param[param.length - 1] = new Date();
				} else {
					// 附加处理
					param[param.length - 1] = parseDateValue(colValue);
				}
			} else {
				// 【附加】处理数据字段
				if ("IP_".equalsIgnoreCase(colName) && BeanUtils.isEmpty(colValue)) {
					// Each audit column takes the submitted value when present and the matching
					// extAttr entry only when it is empty; on insert an empty UPDATE_BY_ stays
					// null.
					param[param.length - 1] = extAttr.get("ip");
				} else if ("TENANT_ID_".equalsIgnoreCase(colName) && BeanUtils.isEmpty(colValue)) {
					param[param.length - 1] = extAttr.get("tenantId");
				} else if ("DATA_STATUS_".equalsIgnoreCase(colName) && BeanUtils.isEmpty(colValue)) {
					param[param.length - 1] = extAttr.get("dataStatus");
				} else if ("DELETED_".equalsIgnoreCase(colName) && BeanUtils.isEmpty(colValue)) {
					param[param.length - 1] = "N";
				} else if ("CREATE_BY_".equalsIgnoreCase(colName) && BeanUtils.isEmpty(colValue)) {
					param[param.length - 1] = extAttr.get("userId");
				} else if ("UPDATE_BY_".equalsIgnoreCase(colName) && BeanUtils.isEmpty(colValue)) {
					param[param.length - 1] = null;
				} else {
					// 字符串
					param[param.length - 1] = colValue;
				}
			}
		}

		if (BeanUtils.isNotEmpty(columns)) {
			// columns is non-empty here (checked above), so this always cuts the trailing comma
			// from both the column list and the values list.
			sql.setLength(sql.length() - 1);
			sqlValue.setLength(sqlValue.length() - 1);
		}

		sql.append(") ");
		sqlValue.append(") ");

		sql.append(sqlValue);

		// An insert carries a single parameter row.
		params.add(param);

		sqlMap.setMain(isMain);
		sqlMap.setMainKey(boTable.getBizId());
		sqlMap.setSql(sql.toString());
		sqlMap.setParams(params);
		sqlMap.setDsAlias(boTable.getDsAlias());
		return sqlMap;
	}

	/**
	 * 更新到库
	 *
	 * @param boTable    逻辑对象
	 * @param subDataMap 数据容器
	 * @param isMain     是否是主表
	 * @param extAttr    扩展属性
	 * @return SqlMapVo SQL 语句
	 */
	private SqlMapVo createUpdateSqlMap(BoTablePo boTable, Map<String, Object> subDataMap, boolean isMain, Map<String, Object> extAttr) {
		// Builds one update that sets every non-key column and matches on every primary key
		// column. Named placeholders are numbered across the SET items first and the WHERE
		// conditions after, so the counter and the param array stay aligned over both parts.
		SqlMapVo sqlMap = new SqlMapVo();

		StringBuilder sql = new StringBuilder();
		StringBuilder sqlWhere = new StringBuilder();
		List<Object[]> params = new ArrayList<Object[]>();
		Object[] param = new Object[0];

		String tableName = boTable.getName();
		List<Column> columns = boTable.getColumnList();
		List<Column> pkColumns = boTable.getPrimayKey();

		if (Collections.isEmpty(columns)) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_OBJECT_FIELDS_LIST.getCode(), StateEnum.ERROR_FORM_BO_OBJECT_FIELDS_LIST.getText());
		}

		sql.append("update ").append(tableName).append(" set ");

		sqlWhere.append(WHERE_CLAUSE);
		int paramterIndex = 0;
		for (Column col : columns) {
			// 主键
			if ("Y".equalsIgnoreCase(col.getIsPk())) {
				// Key columns never appear in SET; they are used only in the WHERE part below.
				continue;
			}

			String colName = col.getName();
			String attrCode = col.getAttrCode();

			Object colValue = subDataMap.get(attrCode);

			// 执行附加公共字段处理
			if (publicFieldProcessing(colName, colValue, extAttr)) {
				continue;
			}

			// 调试模式打印具体字段属性和值
			if (logger.isDebugEnabled()) {
				logger.debug("table name {},colName {}, attrCode {}, colValue {}.", boTable.getName(), colName, attrCode, colValue);
			}

			// 针对"postgres"特殊处理，因为"to_number"问题
			String numericFormat = solvePostgresNumeric(boTable, col);
			if (isMybatisNamedParamter()) {
				String jdbcType = "";
				if ("date".equalsIgnoreCase(col.getColumnType())) {
					jdbcType = QueryOperation.D.jdbcType();
				} else if ("number".equalsIgnoreCase(col.getColumnType())) {
					jdbcType = QueryOperation.L.jdbcType();
				}
				sql.append(colName).append("=").append("#{p").append(paramterIndex++).append(jdbcType).append("}").append(",");
			} else {
				// Same postgres conversion as on insert, but the parameter is passed to to_number
				// without the string concatenation used there.
				if (StringUtil.isNotBlank(numericFormat) && !(colValue instanceof Number)) {
					// postgres需要特殊处理  to_number(pg_test.q, '999999999.99')
					sql.append(colName).append("=to_number(?,'" + numericFormat + "'),");
				} else {
					sql.append(colName).append("=?,");
				}
			}
			param = Arrays.copyOf(param, param.length + 1);

			if ("int".equalsIgnoreCase(col.getColumnType()) || "number".equalsIgnoreCase(col.getColumnType())) {

				// VERSION_ ignores the submitted column value: the master takes extAttr "version"
				// and a child takes its row's "version" entry, each plus one, and a missing value
				// counts as 0. Example: extAttr version=3 binds 4.
				if ("VERSION_".equalsIgnoreCase(colName)) {

					if (isMain) {
						param[param.length - 1] = parseIntValue(extAttr.get("version")) + 1;
					} else {
						param[param.length - 1] = parseIntValue(subDataMap.get("version")) + 1;
					}

					// 数值
				} else {
					param[param.length - 1] = parseNumberValue(colValue);
				}
			} else if ("date".equalsIgnoreCase(col.getColumnType())) {
				// 【附加】处理时间为字符串的情况
				if ("UPDATE_TIME_".equalsIgnoreCase(colName)) {
					// UPDATE_TIME_ is always stamped with the current time; CREATE_TIME_ reaches
					// here only with a value, since an empty one was skipped above.
					param[param.length - 1] = new Date();
				} else {
					// 附加处理
					param[param.length - 1] = parseDateValue(colValue);
				}
			} else {
				// 附加处理
				param[param.length - 1] = getTheValueOfThePublicField(colName, colValue, extAttr);
			}
		}

		// WHERE conditions come after all SET items so the positional parameters line up. Example:
		// two SET columns use p0 and p1, so the key condition uses p2.
		for (Column col : pkColumns) {
			String colName = col.getName();
			String attrCode = col.getAttrCode();
			Object colValue = subDataMap.get(attrCode);
			// 调试模式打印具体字段属性和值
			if (logger.isDebugEnabled()) {
				logger.debug("table name {},colName {}, attrCode {}, colValue {}.", boTable.getName(), colName, attrCode, colValue);
			}

			if (isMybatisNamedParamter()) {
				String jdbcType = "";
				if ("date".equalsIgnoreCase(col.getColumnType())) {
					jdbcType = QueryOperation.D.jdbcType();
				} else if ("number".equalsIgnoreCase(col.getColumnType())) {
					jdbcType = QueryOperation.L.jdbcType();
				}
				sqlWhere.append(" ").append("and").append(" ").append(colName).append("=").append("#{p").append(paramterIndex++).append(jdbcType).append("}");
			} else {
				sqlWhere.append(" ").append("and").append(" ").append(colName).append("=?");
			}
			param = Arrays.copyOf(param, param.length + 1);
			// A numeric key binds null when empty and otherwise its raw map value, without number
			// parsing.
			if ("int".equalsIgnoreCase(col.getColumnType()) || "number".equalsIgnoreCase(col.getColumnType())) {
				if (BeanUtils.isEmpty(colValue)) {
					param[param.length - 1] = null;
				} else {
					param[param.length - 1] = colValue;
				}
			} else {
				param[param.length - 1] = colValue;
			}
		}

		if (BeanUtils.isNotEmpty(columns)) {
			// Cuts the comma after the last SET item before the WHERE part is joined.
			sql.setLength(sql.length() - 1);
		}

		sql.append(sqlWhere);

		params.add(param);

		sqlMap.setMain(isMain);
		sqlMap.setMainKey(boTable.getBizId());
		sqlMap.setSql(sql.toString());
		sqlMap.setParams(params);
		sqlMap.setDsAlias(boTable.getDsAlias());
		return sqlMap;
	}

	/**
	 * 执行附加公共字段处理
	 *
	 * @param colName  列名
	 * @param colValue 值
	 * @param extAttr  扩展属性
	 * @return boolean 是否跳过该字段
	 */
	private boolean publicFieldProcessing(String colName, Object colValue, Map<String, Object> extAttr) {
		// Returns true only when the column is one of the six audit columns, its own value is
		// empty and no fallback is found. CREATE_TIME_ and CREATE_BY_ never get a fallback here,
		// so when empty they are always left out of an update.
		if ("IP_".equalsIgnoreCase(colName) || "DATA_STATUS_".equalsIgnoreCase(colName)
				|| "UPDATE_BY_".equalsIgnoreCase(colName) || "TENANT_ID_".equalsIgnoreCase(colName)
				|| "CREATE_TIME_".equalsIgnoreCase(colName) || "CREATE_BY_".equalsIgnoreCase(colName)) {
			if (BeanUtils.isEmpty(colValue)) {
				Object value = getTheValueOfThePublicField(colName, colValue, extAttr);
				if (BeanUtils.isEmpty(value)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 获取公共字段的值
	 *
	 * @param colName  列名
	 * @param colValue 列值
	 * @param extAttr  扩展属性
	 * @return Object 值
	 */
	private Object getTheValueOfThePublicField(String colName, Object colValue, Map<String, Object> extAttr) {
		// A submitted value always wins; otherwise IP_, DATA_STATUS_, UPDATE_BY_ and TENANT_ID_
		// read extAttr keys "ip", "dataStatus", "userId" and "tenantId", and any other column gets
		// its own empty value back.
		if (BeanUtils.isNotEmpty(colValue)) {
			return colValue;
		}
		Object value;
		if ("IP_".equalsIgnoreCase(colName)) {
			value = extAttr.get("ip");
		} else if ("DATA_STATUS_".equalsIgnoreCase(colName)) {
			value = extAttr.get("dataStatus");
		} else if ("UPDATE_BY_".equalsIgnoreCase(colName)) {
			value = extAttr.get("userId");
		} else if ("TENANT_ID_".equalsIgnoreCase(colName)) {
			value = extAttr.get("tenantId");
		} else {
			value = colValue;
		}
		return value;
	}

	/**
	 * 解析Int类型的值
	 *
	 * @param value 值
	 * @return Integer 值
	 */
	private Integer parseIntValue(Object value) {
		// An empty value counts as 0, so a missing version turns into 1 after the caller adds one.
		if (BeanUtils.isEmpty(value)) {
			return 0;
		}
		return StringConverter.toInteger(value.toString());
	}

	/**
	 * 根据字段类型处理值<br>
	 *
	 * @param value 值
	 * @return Object 值
	 */
	private Object parseNumberValue(Object value) {
		// Empty input binds SQL NULL; Number values pass through unchanged and anything else is
		// parsed from its text with hutool's NumberUtil.parseNumber.
		if (BeanUtils.isEmpty(value)) {
			return null;
		}
		if (value instanceof Number) {
			return value;
		}
		return NumberUtil.parseNumber(value.toString());
	}

	/**
	 * 根据字段类型处理值<br>
	 *
	 * @param value 值
	 * @return Object 值
	 */
	private Object parseDateValue(Object value) {
		// Empty input binds NULL; Date values pass through and anything else is parsed from its
		// text by DateFormatUtil.
		if (BeanUtils.isEmpty(value)) {
			return null;
		}
		if (value instanceof Date) {
			return value;
		}
		return DateFormatUtil.parse(value.toString());
	}

	/**
	 * 删除数据库数据
	 *
	 * @return List<SqlMapVo> Sql语句集合
	 */
	private List<SqlMapVo> createDeleteSqlMap(BoTablePo boTable, Map<String, Object> subDataMap, boolean isMain, Map<String, Object> extAttr) {
		// The row's own statement is built first only to see whether there is anything to match;
		// if it is null (no key values), nothing is emitted, not even for children. Child
		// statements are added before the row's own statement, so running the list in order
		// removes dependents first. Master rows cascade through the child data in the map,
		// sub-table rows through a database query.
		List<SqlMapVo> vos = new ArrayList<SqlMapVo>();
		SqlMapVo sqlMap = createDeleteSqlMapSingle(boTable, subDataMap, isMain, extAttr);
		if (BeanUtils.isNotEmpty(sqlMap)) {

			List<BoTablePo> subTableList = boTable.getSubTableList();
			// 主表，那么删除全部子表及其子子表
			if (isMain) {
				createSubDelete(vos, subDataMap, isMain, extAttr, subTableList);

			} else {
				// 子表，那么删除关联的子子表，这里不需要删除自己本身,因为自己本身已经匹配到
				createSubDelete(boTable, subDataMap, extAttr, vos, subTableList);
			}
			vos.add(sqlMap);
		}

		return vos;
	}

	/**
	 * 删除数据库数据(逻辑)
	 *
	 * @return List<SqlMapVo> Sql语句集合
	 */
	private List<SqlMapVo> createDeleteLogicSqlMap(BoTablePo boTable, Map<String, Object> subDataMap, boolean isMain, Map<String, Object> extAttr) {
		// Same structure as createDeleteSqlMap, but each statement marks DELETED_ instead of
		// removing rows.
		List<SqlMapVo> vos = new ArrayList<SqlMapVo>();
		SqlMapVo sqlMap = createDeleteLogicSqlMapSingle(boTable, subDataMap, isMain, extAttr);
		if (BeanUtils.isNotEmpty(sqlMap)) {
			List<BoTablePo> subTableList = boTable.getSubTableList();
			// 主表，那么删除全部子表及其子子表
			if (isMain) {
				createSubDeleteLogic(vos, subDataMap, isMain, extAttr, subTableList);
			} else {
				// 子表，那么删除关联的子子表，这里不需要删除自己本身,因为自己本身已经匹配到
				createSubDeleteLogic(boTable, subDataMap, extAttr, vos, subTableList);
			}
			vos.add(sqlMap);
		}

		return vos;
	}

	/**
	 * Master cascade: walks the submitted nested data, not the database. A missing ONE2ONE child
	 * yields a null map, for which createDeleteSqlMapSingle returns null, so nothing is added for
	 * it.
	 */
	private void createSubDelete(List<SqlMapVo> vos, Map<String, Object> subDataMap, boolean isMain, Map<String, Object> extAttr, List<BoTablePo> subTableList) {
		if (BeanUtils.isEmpty(subTableList)) {
			return;
		}
		for (BoTablePo subTable : subTableList) {
			if (null == subTable) {
				continue;
			}

			if (BoRelation.ONE2ONE.getValue().equals(subTable.getRelation())) {
				Map<String, Object> subDataMapTmp = (Map<String, Object>) subDataMap.get(subTable.getDefCode());
				createSubDelete(vos, isMain, extAttr, subTable, subDataMapTmp);
			} else if (BoRelation.ONE2MANY.getValue().equals(subTable.getRelation())) {
				List<Object> subDatas = (List<Object>) subDataMap.get(subTable.getDefCode());
				if (BeanUtils.isEmpty(subDatas)) {
					continue;
				}
				for (Object subData : subDatas) {
					Map<String, Object> subDataMapTmp = (Map<String, Object>) subData;
					createSubDelete(vos, isMain, extAttr, subTable, subDataMapTmp);
				}
			} else {
				throw new BaseException(StateEnum.ERROR_FORM_RELATIONSHIP_NOT_SUPPORTED.getCode(),
						String.format(StateEnum.ERROR_FORM_RELATIONSHIP_NOT_SUPPORTED.getText(), subTable.getRelation()),
						subTable.getRelation());
			}
		}
	}

	/**
	 * Logical-delete twin of the master cascade, reading child rows from the submitted nested
	 * data.
	 */
	private void createSubDeleteLogic(List<SqlMapVo> vos, Map<String, Object> subDataMap, boolean isMain, Map<String, Object> extAttr, List<BoTablePo> subTableList) {
		if (BeanUtils.isEmpty(subTableList)) {
			return;
		}
		for (BoTablePo subTable : subTableList) {
			if (null == subTable) {
				continue;
			}

			if (BoRelation.ONE2ONE.getValue().equals(subTable.getRelation())) {
				Map<String, Object> subDataMapTmp = (Map<String, Object>) subDataMap.get(subTable.getDefCode());
				createSubDeleteLogic(vos, isMain, extAttr, subTable, subDataMapTmp);
			} else if (BoRelation.ONE2MANY.getValue().equals(subTable.getRelation())) {
				List<Object> subDatas = (List<Object>) subDataMap.get(subTable.getDefCode());
				if (BeanUtils.isEmpty(subDatas)) {
					continue;
				}
				for (Object subData : subDatas) {
					Map<String, Object> subDataMapTmp = (Map<String, Object>) subData;
					createSubDeleteLogic(vos, isMain, extAttr, subTable, subDataMapTmp);
				}
			} else {
				throw new BaseException(StateEnum.ERROR_FORM_RELATIONSHIP_NOT_SUPPORTED.getCode(),
						String.format(StateEnum.ERROR_FORM_RELATIONSHIP_NOT_SUPPORTED.getText(), subTable.getRelation()),
						subTable.getRelation());
			}
		}
	}

	/**
	 * Depth first: a child's own children are added before the child's statement, keeping
	 * dependents ahead of the rows they hang under.
	 */
	private void createSubDelete(List<SqlMapVo> vos, boolean isMain, Map<String, Object> extAttr, BoTablePo subTable, Map<String, Object> subDataMapTmp) {
		SqlMapVo sqlMapTmp = createDeleteSqlMapSingle(subTable, subDataMapTmp, isMain, extAttr);
		if (BeanUtils.isNotEmpty(sqlMapTmp)) {
			createSubDelete(vos, subDataMapTmp, isMain, extAttr, subTable.getSubTableList());
			vos.add(sqlMapTmp);
		}
	}

	private void createSubDeleteLogic(List<SqlMapVo> vos, boolean isMain, Map<String, Object> extAttr, BoTablePo subTable, Map<String, Object> subDataMapTmp) {
		SqlMapVo sqlMapTmp = createDeleteLogicSqlMapSingle(subTable, subDataMapTmp, isMain, extAttr);
		if (BeanUtils.isNotEmpty(sqlMapTmp)) {
			createSubDeleteLogic(vos, subDataMapTmp, isMain, extAttr, subTable.getSubTableList());
			vos.add(sqlMapTmp);
		}
	}

	/**
	 * Database-driven cascade for a sub-table row. This table's rows are re-read by key when the
	 * row map has one, otherwise all rows under the same foreign key. For each child table and
	 * each found row, a map holding only the child's foreign key is built, so the child delete
	 * matches by foreign key, and the same routine recurses into grandchildren before the child
	 * statement is added.
	 */
	private void createSubDelete(BoTablePo boTable, Map<String, Object> subDataMap, Map<String, Object> extAttr, List<SqlMapVo> vos, List<BoTablePo> subTableList) {
		if (BeanUtils.isEmpty(subTableList)) {
			return;
		}
		List<Column> pkCols = boTable.getPrimayKey();
		List<Column> fkCols = boTable.getForeignKey();
		String pkKey = pkCols.get(0).getAttrCode();
		String fkKey = fkCols.get(0).getAttrCode();
		SqlMapVo selectSql = BeanUtils.isEmpty(subDataMap.get(pkKey)) ? createSelectSqlMap(boTable, subDataMap.get(fkKey).toString(), false) : createSelectSqlMap(boTable, subDataMap.get(pkKey).toString(), true);
		List<Map<String, Object>> datas = getDatas(boTable, selectSql);
		for (BoTablePo subTable : subTableList) {
			// The map is shared across found rows and overwritten each pass; its value is copied
			// into the statement and the recursive call completes before the next overwrite.
			Map<String, Object> subDataMapTmp = new HashMap<>();
			fkKey = subTable.getForeignKey().get(0).getAttrCode();
			for (Map<String, Object> data : datas) {
				// The child links on the found row's fkRel attribute when the child defines one,
				// otherwise on that row's primary key value.
				subDataMapTmp.put(fkKey, data.get(BeanUtils.isNotEmpty(subTable.getFkRelColumn()) ? subTable.getFkRelColumn().getAttrCode() : pkKey));
				SqlMapVo sqlMapVo = createDeleteSqlMapSingle(subTable, subDataMapTmp, false, extAttr);
				if (BeanUtils.isNotEmpty(sqlMapVo)) {
					createSubDelete(subTable, subDataMapTmp, extAttr, vos, subTable.getSubTableList());
					vos.add(sqlMapVo);
				}
			}
		}
	}

	/**
	 * Same database-driven cascade as createSubDelete above, but emitting DELETED_ updates.
	 */
	private void createSubDeleteLogic(BoTablePo boTable, Map<String, Object> subDataMap, Map<String, Object> extAttr, List<SqlMapVo> vos, List<BoTablePo> subTableList) {
		if (BeanUtils.isEmpty(subTableList)) {
			return;
		}
		List<Column> pkCols = boTable.getPrimayKey();
		List<Column> fkCols = boTable.getForeignKey();
		String pkKey = pkCols.get(0).getAttrCode();
		String fkKey = fkCols.get(0).getAttrCode();
		SqlMapVo selectSql = BeanUtils.isEmpty(subDataMap.get(pkKey)) ? createSelectSqlMap(boTable, subDataMap.get(fkKey).toString(), false) : createSelectSqlMap(boTable, subDataMap.get(pkKey).toString(), true);
		List<Map<String, Object>> datas = getDatas(boTable, selectSql);
		for (BoTablePo subTable : subTableList) {
			Map<String, Object> subDataMapTmp = new HashMap<>();
			fkKey = subTable.getForeignKey().get(0).getAttrCode();
			for (Map<String, Object> data : datas) {
				subDataMapTmp.put(fkKey, data.get(BeanUtils.isNotEmpty(subTable.getFkRelColumn()) ? subTable.getFkRelColumn().getAttrCode() : pkKey));
				SqlMapVo sqlMapVo = createDeleteLogicSqlMapSingle(subTable, subDataMapTmp, false, extAttr);
				if (BeanUtils.isNotEmpty(sqlMapVo)) {
					createSubDeleteLogic(subTable, subDataMapTmp, extAttr, vos, subTable.getSubTableList());
					vos.add(sqlMapVo);
				}
			}
		}
	}


	/**
	 * Runs the select through MyBatis with its single param array and rekeys each result row from
	 * column name to attribute code, keeping only the table's bo columns, so callers can look
	 * values up by attribute code like the submitted data.
	 */
	private List<Map<String, Object>> getDatas(BoTablePo boTable, SqlMapVo sqlMap) {
		List<Map<String, Object>> datas = new ArrayList<>();
		List<BoColumnPo> boColumnList = boTable.getBoColumnList();
		List<?> queryDatas = this.mybatisTemplateProvider.query(sqlMap.getSql(), sqlMap.getParam());
		if (BeanUtils.isNotEmpty(queryDatas)) {
			for (Object object : queryDatas) {
				Map<String, Object> map = new HashMap<>();
				Map<String, Object> tempMap = (Map<String, Object>) object;
				for (BoColumnPo bc : boColumnList) {
					map.put(bc.getAttrCode(), tempMap.get(bc.getName()));
				}
				datas.add(map);
			}
		}
		return datas;
	}

	/**
	 * Matches on the primary key when the first key attribute has a value, otherwise on the
	 * foreign key columns. Columns with empty values add no condition, and when none is added the
	 * method returns null, so a delete without any key condition is never produced.
	 */
	private SqlMapVo createDeleteSqlMapSingle(BoTablePo boTable, Map<String, Object> subDataMap, boolean isMain, Map<String, Object> extAttr) {

		if (BeanUtils.isEmpty(subDataMap)) {
			return null;
		}

		SqlMapVo sqlMap = new SqlMapVo();

		StringBuilder sql = new StringBuilder();
		List<Object[]> params = new ArrayList<Object[]>();
		Object[] param = new Object[0];

		String tableName = boTable.getName();
		// Example: key attribute id empty and foreign key attribute orderId=5 on column ORDER_ID_
		// give "delete from T WHERE 1 = 1  and ORDER_ID_=?" with params [5].
		List<Column> pkColumns = BeanUtils.isEmpty(subDataMap.get(boTable.getPrimayKey().get(0).getAttrCode())) ? boTable.getForeignKey() : boTable.getPrimayKey();

		sql.append("delete from ").append(tableName).append(WHERE_CLAUSE);

		int paramterIndex = 0;
		for (Column col : pkColumns) {
			String colName = col.getName();
			String attrCode = col.getAttrCode();
			Object colValue = subDataMap.get(attrCode);

			if (logger.isDebugEnabled()) {
				logger.debug("del sql create = colName:{},colValue:{}", colName, colValue);
			}

			// 值为空，跳过。不能做为删除判断
			if (BeanUtils.isEmpty(colValue)) {
				continue;
			}

			if (isMybatisNamedParamter()) {
				String jdbcType = "";
				if ("date".equalsIgnoreCase(col.getColumnType())) {
					jdbcType = QueryOperation.D.jdbcType();
				} else if ("number".equalsIgnoreCase(col.getColumnType())) {
					jdbcType = QueryOperation.L.jdbcType();
				}
				sql.append(" ").append("and").append(" ").append(colName).append("=").append("#{p").append(paramterIndex++).append(jdbcType).append("}");
			} else {
				sql.append(" ").append("and").append(" ").append(colName).append("=?");
			}
			param = Arrays.copyOf(param, param.length + 1);
			param[param.length - 1] = colValue;
		}

		if (BeanUtils.isEmpty(param)) {
			return null;
		}

		params.add(param);

		sqlMap.setMain(isMain);
		sqlMap.setMainKey(boTable.getBizId());
		sqlMap.setSql(sql.toString());
		sqlMap.setParams(params);
		sqlMap.setDsAlias(boTable.getDsAlias());
		return sqlMap;
	}

	/**
	 * Emits an update that sets DELETED_ to "Y", plus UPDATE_BY_ from extAttr "userId" and
	 * UPDATE_TIME_ as now when those columns exist. The DELETED_ check runs after the empty-map
	 * return, so an empty row never raises it.
	 */
	private SqlMapVo createDeleteLogicSqlMapSingle(BoTablePo boTable, Map<String, Object> subDataMap, boolean isMain, Map<String, Object> extAttr) {

		if (BeanUtils.isEmpty(subDataMap)) {
			return null;
		}

		// 不启用 则抛出异常
		if (!boTable.hasColumn("DELETED_")) {
			throw new BaseException(StateEnum.ERROR_FORM_NO_DELETED_FIELDS_LOGICAL_NOT_SUPPORTED.getCode(),
					StateEnum.ERROR_FORM_NO_DELETED_FIELDS_LOGICAL_NOT_SUPPORTED.getText());
		}

		SqlMapVo sqlMap = new SqlMapVo();

		StringBuilder sql = new StringBuilder();
		List<Object[]> params = new ArrayList<Object[]>();
		Object[] param = new Object[0];

		String tableName = boTable.getName();
		List<Column> pkColumns = boTable.getPrimayKey();
		List<Column> fkColumns = boTable.getForeignKey();

		sql.append("update ").append(tableName).append(" set ");

		int paramterIndex = 0;
		if (isMybatisNamedParamter()) {
			sql.append("DELETED_").append("=").append("#{p").append(paramterIndex++).append("}");
		} else {
			sql.append("DELETED_").append("=").append("?");
		}

		param = Arrays.copyOf(param, param.length + 1);
		// Slot 0 is always the "Y" flag; the optional SET values and the WHERE values follow in
		// placeholder order.
		param[param.length - 1] = "Y";

		if (boTable.hasColumn("UPDATE_BY_")) {
			if (isMybatisNamedParamter()) {
				sql.append(",").append("UPDATE_BY_").append("=").append("#{p").append(paramterIndex++).append("}");
			} else {
				sql.append(",").append("UPDATE_BY_").append("=").append("?");
			}
			param = Arrays.copyOf(param, param.length + 1);
			param[param.length - 1] = extAttr.get("userId");
		}

		if (boTable.hasColumn("UPDATE_TIME_")) {
			if (isMybatisNamedParamter()) {
				String jdbcType = QueryOperation.D.jdbcType();
				sql.append(",").append("UPDATE_TIME_").append("=").append("#{p").append(paramterIndex++).append(jdbcType).append("}");
			} else {
				sql.append(",").append("UPDATE_TIME_").append("=").append("?");
			}
			param = Arrays.copyOf(param, param.length + 1);
			param[param.length - 1] = new Date();
		}


		sql.append(WHERE_CLAUSE);

		// Unlike the physical delete, a master row always matches on its key columns; a sub-table
		// row uses its key when the first key has a value and its foreign key otherwise.
		if (isMain || BeanUtils.isNotEmpty(subDataMap.get(pkColumns.get(0).getAttrCode()))) {
			for (Column col : pkColumns) {
				String colName = col.getName();
				String attrCode = col.getAttrCode();
				Object colValue = subDataMap.get(attrCode);

				if (logger.isDebugEnabled()) {
					logger.debug("del logic sql create = colName:{},colValue:{}", colName, colValue);
				}

				// 不存在，直接跳过
				if (BeanUtils.isEmpty(colValue)) {
					continue;
				}

				if (isMybatisNamedParamter()) {
					String jdbcType = "";
					if ("date".equalsIgnoreCase(col.getColumnType())) {
						jdbcType = QueryOperation.D.jdbcType();
					} else if ("number".equalsIgnoreCase(col.getColumnType())) {
						jdbcType = QueryOperation.L.jdbcType();
					}
					sql.append(" ").append("and").append(" ").append(colName).append("=").append("#{p").append(paramterIndex++).append(jdbcType).append("}");
				} else {
					sql.append(" ").append("and").append(" ").append(colName).append("=?");
				}
				param = Arrays.copyOf(param, param.length + 1);
				param[param.length - 1] = colValue;
			}

		} else {
			for (Column col : fkColumns) {
				String colName = col.getName();
				String attrCode = col.getAttrCode();
				Object colValue = subDataMap.get(attrCode);

				if (logger.isDebugEnabled()) {
					logger.debug("del logic sql create = colName:{},colValue:{}", colName, colValue);
				}

				// 不存在，直接跳过
				if (BeanUtils.isEmpty(colValue)) {
					continue;
				}

				if (isMybatisNamedParamter()) {
					String jdbcType = "";
					if ("date".equalsIgnoreCase(col.getColumnType())) {
						jdbcType = QueryOperation.D.jdbcType();
					} else if ("number".equalsIgnoreCase(col.getColumnType())) {
						jdbcType = QueryOperation.L.jdbcType();
					}
					sql.append(" ").append("and").append(" ").append(colName).append("=").append("#{p").append(paramterIndex++).append(jdbcType).append("}");
				} else {
					sql.append(" ").append("and").append(" ").append(colName).append("=?");
				}

				param = Arrays.copyOf(param, param.length + 1);
				param[param.length - 1] = colValue;
			}
		}

		if (BeanUtils.isEmpty(param)) {
			return null;
		}

		params.add(param);

		sqlMap.setMain(isMain);
		sqlMap.setMainKey(boTable.getBizId());
		sqlMap.setSql(sql.toString());
		sqlMap.setParams(params);
		sqlMap.setDsAlias(boTable.getDsAlias());
		return sqlMap;

	}

	/**
	 * Builds a to_number digit mask: one 9 per integer digit, then a dot and one 9 per decimal
	 * digit. Example: intLen 5 and decimalLen 2 give "99999.99". The type test here is
	 * case-sensitive, unlike the other type checks in this class.
	 */
	private String solvePostgresNumeric(BoTablePo boTable, Column col) {
		String numericFormat = "";
		String dbtype = getDbType(boTable);
		if ("postgres".equals(dbtype) && col.getColumnType().equals("number")) {
			StringBuilder length = new StringBuilder();
			if (col.getIntLen() != 0) {
				for (int i = 0; i < col.getIntLen(); i++) {
					length.append("9");
				}
			}
			if (col.getDecimalLen() != 0) {
				length.append(".");
				for (int i = 0; i < col.getDecimalLen(); i++) {
					length.append("9");
				}
			}
			// postgres需要特殊处理  to_number(pg_test.q, '999999999.99')
			numericFormat = length.toString();
		}
		return numericFormat;
	}

	/**
	 * The returned name is compared with "mysql" for numeric keys and with "postgres" for the
	 * to_number handling.
	 */
	private String getDbType(BoTablePo boTable) {
		String dbtype;
		if (StringUtils.isNotEmpty(boTable.getDsAlias())) {
			// 多数据源下按数据源别名获取数据库类型
			dbtype = DbUtil.getDBtypeByAliases(boTable.getDsAlias());
		} else {
			dbtype = DbUtil.getCurDBtype();
		}
		return dbtype;
	}
}
