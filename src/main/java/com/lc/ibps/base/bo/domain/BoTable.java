/*
 * Stores business-object table definitions as records and keeps the matching physical database
 * tables in step with them. save converts a BoDefPo into a tree of BoTablePo, writes each table
 * record, its column records and its parent–sub relation rows, and then creates or alters the
 * physical tables. sync updates the root table's records without DDL for the root, but sub tables
 * still pass through handleTable. Columns are diffed twice: stored column records against the new
 * definition (add, update and, for OUT tables, delete), then new column definitions against the
 * existing physical columns, where type changes and shrinking lengths are rejected with a
 * BaseException. deleteWithPhysicalTable drops the physical table first and the records after it.
 */
package com.lc.ibps.base.bo.domain;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.bo.constants.BoType;
import com.lc.ibps.base.bo.persistence.dao.BoTableDao;
import com.lc.ibps.base.bo.persistence.dao.BoTableQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.bo.repository.BoAttrColumnRepository;
import com.lc.ibps.base.bo.repository.BoColumnRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.bo.service.IDatasetRefService;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.framework.table.ITableOperator;
import com.lc.ibps.base.framework.table.model.Column;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 
 * <pre>
 * 描述：业务实体--模型表处理类
 * </pre>
 */
@Service
@Transactional
public class BoTable extends AbstractDomain<String, BoTablePo> {

	private static final long serialVersionUID = -750167347299512324L;

	private static final Logger LOGGER = LoggerFactory.getLogger(BoTable.class);
	@Resource
	@Lazy
	private BoTableDao boTableDao;
	@Resource
	@Lazy
	private BoTableQueryDao boTableQueryDao;
	@Resource
	@Lazy
	private BoTableRepository boTableRepository;
	@Resource
	@Lazy
	private BoColumnRepository boColumnRepository;
	@Resource
	@Lazy
	private BoAttrColumnRepository boAttrColumnRepository;
	/**
	 * Runs the DDL in this class: createTable, addColumnBatch, updateColumnBatch,
	 * updateTableComment and dropTable.
	 */
	@Resource
	@Lazy
	private ITableOperator tableOperator;
	/**
	 * Reads the live database: whether a table exists, and its current columns when no old
	 * definition is passed to handlePhysicalColumn.
	 */
	@Resource
	@Lazy
	private ITableMeta tableMeta;
	@Resource
	@Lazy
	private BoTableRel boTableRel;
	@Resource
	@Lazy
	private BoColumn boColumn;
	@Resource
	@Lazy
	private BoAttrColumn boAttrColumn;
	/**
	 * Consulted by isRefTable so that deletePhysicalTable refuses to drop a table that a dataset
	 * still refers to.
	 */
	@Resource
	@Lazy
	private IDatasetRefService datasetRefService;

	@Override
	protected void init() {

	}

	@Override
	public Class<BoTablePo> getPoClass() {
		return BoTablePo.class;
	}

	@Override
	protected IDao<String, BoTablePo> getInternalDao() {
		return boTableDao;
	}

	@Override
	protected IQueryDao<String, BoTablePo> getInternalQueryDao() {
		return boTableQueryDao;
	}

	/**
	 * Each call builds a new id-to-record lookup backed by boTableRepository.getById and registers
	 * it with setFunctionGet before returning it, so the base class loads records through the
	 * repository.
	 */
	@Override
	protected Function<String, BoTablePo> getInternalFunctionGet() {
		Function<String, BoTablePo> functionGet = new Function<String, BoTablePo>() {
			@Override
			public BoTablePo apply(String t) {
				return boTableRepository.getById(t);
			}
		};
		setFunctionGet(functionGet);
		return functionGet;
	}

	@Override
	public String getInternalCacheName() {
		// Cache region for this domain; evict below clears the entry for a key together with two
		// keys derived from it.
		return "ibps.bo";
	}

	/**
	 * Conversion runs between setForUpdate and removeForUpdate, the bracket this class also uses
	 * around its other repository reads that come before a write; handleTable then writes the
	 * records and then the physical tables.
	 */
	public void save(BoDefPo boDefPo) {
		boTableRepository.setForUpdate();
		BoTablePo boTable = boTableRepository.convertBoTable(boDefPo);
		boTableRepository.removeForUpdate();
		handleTable(boTable);
	}

	/**
	 * 同步
	 * 
	 * @param boDefPo
	 *            方案对象
	 */
	public void sync(BoDefPo boDefPo) {
		boTableRepository.setForUpdate();
		BoTablePo boTable = boTableRepository.convertBoTable(boDefPo);
		boTableRepository.removeForUpdate();
		sync(boTable);
	}

	/**
	 * 同步表对象
	 * 
	 * @param boTable
	 *            表对象
	 * @return 处理后的boTable对象
	 */
	private BoTablePo sync(BoTablePo boTable) {
		// 处理当前BO定义下的所有表
		try {
			// Any failure, including a BaseException from the column checks, is rewrapped with the
			// physical-table-operation error code, and the cause's message is formatted into the
			// text.
			syncBoTable(boTable);
		} catch (Exception e) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_PHYSICAL_TABLE_OPERATION.getCode(), String.format(StateEnum.ERROR_FORM_BO_PHYSICAL_TABLE_OPERATION.getText(), e.getMessage()), e, e.getMessage());
		}
		return boTable;
	}

	private void syncBoTable(BoTablePo boTable) {
		// The root record is always updated here and never created, unlike handleBoTable, which
		// checks whether the record exists first.
		update(boTable);

		// 计算表字段
		List<BoColumnPo> oldColumnList = boColumnRepository.findByTableId(boTable.getId());
		List<BoColumnPo> newColumnList = boTable.getBoColumnList();

		// 是外部数据库吗
		boolean isOut = boTable.getTableType().equals(BoType.OUT.getValue());
		Map<String, List<BoColumnPo>> returnMap = calculateAttributes(newColumnList, oldColumnList, isOut);

		// 字段处理
		// 处理新增字段逻辑
		handleAddAttibute(returnMap.get("add"), boTable);
		// 处理字段变更逻辑
		handleUpdateAttribute(returnMap.get("update"), boTable);
		// 处理外部连接字段删除逻辑
		handleDeleteAttribute(returnMap.get("delete"), boTable);

		// When the new definition has no sub tables the method returns before deleteByPath, so
		// relation rows stored earlier stay in place.
		List<BoTablePo> subTableList = boTable.getSubTableList();
		if (BeanUtils.isEmpty(subTableList)) {
			return;
		}

		// Relation rows under this table's path are removed and then recreated, one per current
		// sub table, so they mirror the sub table list being saved.
		boTableRel.deleteByPath(boTable.getPath());
		List<BoTableRelPo> boTableRelPos = new ArrayList<BoTableRelPo>();
		for (BoTablePo subTable : subTableList) {
			// Each sub table goes through handleTable, which writes its records and also runs its
			// physical table handling.
			handleTable(subTable);
			BoTableRelPo tableRelPo = new BoTableRelPo();
			tableRelPo.setParentId(boTable.getId());
			tableRelPo.setSubId(subTable.getId());
			tableRelPo.setFkColumn(subTable.getFkColumn());
			tableRelPo.setFromColumn(subTable.getFromColumn());
			tableRelPo.setRelation(subTable.getRelation());
			tableRelPo.setPath(subTable.getPath());

			boTableRelPos.add(tableRelPo);
		}
		boTableRel.createBatch(boTableRelPos);
	}

	/**
	 * <pre> 
	 * 表单处理
	 * </pre>
	 * 
	 * @param boTable
	 * @return
	 */
	private BoTablePo handleTable(BoTablePo boTable) {
		// Records are written before DDL; null is passed as the old table so the physical columns
		// are compared against what tableMeta reads from the database.
		try {
			handleBoTable(boTable);
			handlePhysicalTable(boTable, null);
		} catch (Exception e) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_PHYSICAL_TABLE_OPERATION.getCode(), String.format(StateEnum.ERROR_FORM_BO_PHYSICAL_TABLE_OPERATION.getText(), e.getMessage()), e, e.getMessage());
		}
		return boTable;
	}

	/**
	 * <pre> 
	 * Bo对象的处理
	 * </pre>
	 * 
	 * @param boTable
	 */
	private void handleBoTable(BoTablePo boTable) {
		// The existence lookup picks the path: no stored record means create, otherwise update.
		boTableRepository.setForUpdate();
		BoTablePo po = boTableRepository.get(boTable.getId());
		boTableRepository.removeForUpdate();

		if (BeanUtils.isEmpty(po)) {
			createBoTable(boTable);
		} else {
			updateBoTable(boTable);
		}
	}

	private void createBoTable(BoTablePo boTable) {
		// Creation time is only set on this create path; updateBoTable leaves it as given.
		boTable.setCreateTime(new Date());
		// Bo对象存储
		create(boTable);

		// 字段处理
		List<BoColumnPo> boColumnList = boTable.getBoColumnList();
		// 创建字段处理
		createBoColumn(boColumnList, boTable);

		// Sub tables here go through handleBoTable, records only; their physical tables are
		// handled when handlePhysicalTable walks the parent's sub table list.
		List<BoTablePo> subTableList = boTable.getSubTableList();
		if (BeanUtils.isEmpty(subTableList)) {
			return;
		}

		List<BoTableRelPo> boTableRelPos = new ArrayList<BoTableRelPo>();
		for (BoTablePo subTable : subTableList) {
			handleBoTable(subTable);
			BoTableRelPo tableRelPo = new BoTableRelPo();
			tableRelPo.setParentId(boTable.getId());
			tableRelPo.setSubId(subTable.getId());
			tableRelPo.setFkColumn(subTable.getFkColumn());
			tableRelPo.setFromColumn(subTable.getFromColumn());
			tableRelPo.setRelation(subTable.getRelation());
			tableRelPo.setPath(subTable.getPath());

			boTableRelPos.add(tableRelPo);
		}
		boTableRel.createBatch(boTableRelPos);
	}

	/**
	 * <pre> 
	 * Bo字段的存储
	 * </pre>
	 * 
	 * @param boColumnList
	 * @param boTable
	 */
	private void createBoColumn(List<BoColumnPo> boColumnList, BoTablePo boTable) {
		// An empty or absent list returns before any lookup, so tables without columns make no
		// attribute-column query.
		if (BeanUtils.isEmpty(boColumnList)) {
			return;
		}

		boAttrColumnRepository.setForUpdate();
		// Attribute columns are fetched by the def id of the first column only, so every column in
		// the list is matched against that one definition's attribute columns.
		List<BoAttrColumnPo> datas = boAttrColumnRepository.findByDefId(boColumnList.get(0).getDefId());
		boAttrColumnRepository.removeForUpdate();

		List<BoAttrColumnPo> boAttrColumnList = new ArrayList<BoAttrColumnPo>();
		// Case rule of the table's data source, applied to both sides of each name comparison in
		// match.
		String upOrLower = DbUtil.getBusinessTableUpperOrLowerByAlias(boTable.getDsAlias());
		for (BoColumnPo column : boColumnList) {
			// Every column gets a fresh id here, including columns that calculateAttributes put on
			// the "add" list during an update.
			String columnId = UniqueIdUtil.getId();
			column.setId(columnId);
			column.setTableId(boTable.getId());
			// 根据字段名匹配属性字段
			BoAttrColumnPo boAttrColumnPo = match(column.getName(), datas, upOrLower);
			// The matched attribute column is re-pointed at this table and saved by updateBatch
			// after the new column records are created.
			boAttrColumnPo.setTableId(boTable.getId());
			boAttrColumnList.add(boAttrColumnPo);
		}

		boColumn.createBatch(boColumnList);
		boAttrColumn.updateBatch(boAttrColumnList);
	}

	/**
	 * Returns the first attribute column whose field name equals fieldName once both are
	 * case-folded by the data source rule; if there is no match it throws the attribute-mapping
	 * error, which aborts the whole save.
	 */
	private BoAttrColumnPo match(String fieldName, List<BoAttrColumnPo> datas, String upOrLower) {
		for (BoAttrColumnPo data : datas) {
			String f1 = DbUtil.fieldNameUpperOrLowerCase(upOrLower, fieldName);
			String f2 = DbUtil.fieldNameUpperOrLowerCase(upOrLower, data.getFieldName());
			if (f1.equals(f2)) {
				return data;
			}
		}

		throw new BaseException(StateEnum.ERROR_FORM_BO_ATTRIBUTE_MAPPING_DATA_CONFIG.getCode(), StateEnum.ERROR_FORM_BO_ATTRIBUTE_MAPPING_DATA_CONFIG.getText());
	}

	private void updateBoTable(BoTablePo boTable) {
		// Cached entries keyed by the definition code and version are cleared before the record is
		// changed.
		boTableRepository.cleanCache(boTable.getDefCode(), boTable.getDefVersion());
		// BO对象修改
		update(boTable);

		// 计算表字段
		List<BoColumnPo> oldColumnList = boColumnRepository.findByTableId(boTable.getId());
		List<BoColumnPo> newColumnList = boTable.getBoColumnList();

		// 是外部数据库吗
		boolean isOut = boTable.getTableType().equals(BoType.OUT.getValue());
		Map<String, List<BoColumnPo>> returnMap = calculateAttributes(newColumnList, oldColumnList, isOut);

		// 处理新增字段逻辑
		handleAddAttibute(returnMap.get("add"), boTable);
		// 处理字段变更逻辑
		handleUpdateAttribute(returnMap.get("update"), boTable);
		// 处理外部连接字段删除逻辑
		handleDeleteAttribute(returnMap.get("delete"), boTable);

		// Unlike createBoTable, sub tables on this path go through handleTable, so they get
		// physical handling here and again from the parent's handlePhysicalTable.
		List<BoTablePo> subTableList = boTable.getSubTableList();
		if (BeanUtils.isEmpty(subTableList)) {
			return;
		}

		boTableRel.deleteByPath(boTable.getPath());
		List<BoTableRelPo> boTableRelPos = new ArrayList<BoTableRelPo>();
		for (BoTablePo subTable : subTableList) {
			handleTable(subTable);
			BoTableRelPo tableRelPo = new BoTableRelPo();
			tableRelPo.setParentId(boTable.getId());
			tableRelPo.setSubId(subTable.getId());
			tableRelPo.setFkColumn(subTable.getFkColumn());
			tableRelPo.setFromColumn(subTable.getFromColumn());
			tableRelPo.setRelation(subTable.getRelation());
			tableRelPo.setPath(subTable.getPath());

			boTableRelPos.add(tableRelPo);
		}
		boTableRel.createBatch(boTableRelPos);
	}

	/**
	 * <p>
	 * 字段处理
	 * </p>
	 * 
	 * <pre>
	 * 参数说明
	 *    newColumnList 新字段集合
	 *    oldColumnList 原用字段集合
	 *    isOut 是否存在外部数据库
	 * </pre>
	 * 
	 * @return Map<String, List<BoColumnPo>> 需要分别处理的新增、修改和删除的字段
	 */
	private Map<String, List<BoColumnPo>> calculateAttributes(List<BoColumnPo> newColumnList, List<BoColumnPo> oldColumnList, boolean isOut) {
		// Pairs columns by name ignoring case. Example: old [A,B,C], new [a,D]: a takes A's id and
		// table id and goes to update, and A is removed from oldColumnList; D goes to add; if
		// isOut, B and C go to delete. Both input lists are modified in place.
		List<BoColumnPo> addColumnList = new ArrayList<BoColumnPo>();
		List<BoColumnPo> updColumnList = new ArrayList<BoColumnPo>();
		List<BoColumnPo> delColumnList = new ArrayList<BoColumnPo>();

		Map<String, List<BoColumnPo>> resultMap = new HashMap<String, List<BoColumnPo>>();

		for (BoColumnPo newColumn : newColumnList) {
			boolean mark = true;
			for (int i = 0; i < oldColumnList.size(); i++) {
				BoColumnPo oldColumn = oldColumnList.get(i);
				if (!newColumn.getName().equalsIgnoreCase(oldColumn.getName())) {
					continue;
				}

				// Copying the stored id and table id lets handleUpdateAttribute update the
				// existing record instead of inserting one.
				newColumn.setId(oldColumn.getId());
				newColumn.setTableId(oldColumn.getTableId());

				updColumnList.add(newColumn);
				// Removing the matched old column means a second new column with the same name
				// finds nothing and is classed as an add; the delete pass also sees only unmatched
				// old columns.
				oldColumnList.remove(i);
				mark = false;
				break;
			}

			if (mark) {
				addColumnList.add(newColumn);
			}
		}

		resultMap.put("add", addColumnList);
		resultMap.put("update", updColumnList);

		// Old columns left unmatched on non-OUT tables are neither deleted nor reported.
		if (isOut) {
			for (BoColumnPo oldColumn : oldColumnList) {
				boolean mark = true;
				for (int i = 0; i < newColumnList.size(); i++) {
					BoColumnPo newColumn = newColumnList.get(i);
					if (newColumn.getName().equalsIgnoreCase(oldColumn.getName())) {
						// This removes an entry from the table's own column list; a match here
						// needs two old columns with the same name ignoring case, since the first
						// pass already consumed every unique match.
						newColumnList.remove(i);
						mark = false;
						break;
					}
				}

				if (mark) {
					delColumnList.add(oldColumn);
				}
			}

			resultMap.put("delete", delColumnList);
		}

		return resultMap;
	}

	/**
	 * 处理新增字段逻辑
	 * 
	 * @param list
	 * @param boTable
	 */
	private void handleAddAttibute(List<BoColumnPo> list, BoTablePo boTable) {
		// Added columns take the same path as on creation, so they get new ids and must map to an
		// attribute column.
		createBoColumn(list, boTable);
	}

	/**
	 * 处理修改字段逻辑
	 * 
	 * @param list
	 * @param boTable
	 */
	private void handleUpdateAttribute(List<BoColumnPo> list, BoTablePo boTable) {
		// Updated columns keep the ids copied in calculateAttributes; their attribute columns are
		// matched and re-pointed the same way as in createBoColumn.
		if (BeanUtils.isEmpty(list)) {
			return;
		}

		String upOrLower = DbUtil.getBusinessTableUpperOrLowerByAlias(boTable.getDsAlias());
		boAttrColumnRepository.setForUpdate();
		List<BoAttrColumnPo> datas = boAttrColumnRepository.findByDefId(list.get(0).getDefId());
		boAttrColumnRepository.removeForUpdate();

		List<BoAttrColumnPo> boAttrColumnPos = new ArrayList<BoAttrColumnPo>();
		for (BoColumnPo column : list) {
			// 根据字段名匹配属性字段
			BoAttrColumnPo boAttrColumnPo = match(column.getName(), datas, upOrLower);
			boAttrColumnPo.setTableId(boTable.getId());
			boAttrColumnPos.add(boAttrColumnPo);
		}

		boColumn.updateBatch(list);
		boAttrColumn.updateBatch(boAttrColumnPos);
	}

	/**
	 * 处理删除字段
	 * 
	 * @param list
	 * @param boTable
	 */
	private void handleDeleteAttribute(List<BoColumnPo> list, BoTablePo boTable) {
		if (BeanUtils.isEmpty(list)) {
			return;
		}

		// Only column records are removed; no DDL drops the physical columns.
		for (BoColumnPo column : list) {
			boColumn.delete(column.getId());
		}
	}

	/**
	 * 在物理表模式下创建物理表
	 * 
	 * @param boTable
	 * @param oldBoTable
	 * @return
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	private BoTablePo handlePhysicalTable(BoTablePo boTable, BoTablePo oldBoTable) throws SQLException {
		// External tables get no DDL themselves, but each sub table is still processed, always
		// with no old definition.
		if ("Y".equals(boTable.getIsExternal())) {
			for (BoTablePo subBoTable : boTable.getSubTableList()) {
				handlePhysicalTable(subBoTable, null);
			}
			return null;
		}

		String tableName = boTable.getName();

		// An existing table gets a comment update (skipped for an empty comment) and a column
		// diff; a missing table is created whole from the definition, with no diff.
		if (tableMeta.isTableExist(tableName)) {
			// 更新表注释
			String comment = boTable.getComment();
			if (StringUtil.isNotEmpty(comment)) {
				tableOperator.updateTableComment(tableName, comment);
			}

			handlePhysicalColumn(boTable, oldBoTable);
		} else {
			tableOperator.createTable(boTable);
		}

		List<BoTablePo> subTableList = boTable.getSubTableList();
		for (BoTablePo subTable : subTableList) {
			// The matching old sub table is looked up by name only when an old parent was given;
			// the handleTable path passes null, so the live database columns are used.
			BoTablePo oldSubTable = null;
			if (BeanUtils.isNotEmpty(oldBoTable)) {
				oldSubTable = oldBoTable.getSubTableByName(subTable.getName());
			}
			handlePhysicalTable(subTable, oldSubTable);
		}

		return boTable;
	}

	/**
	 * 
	 * <pre> 
	 * 表处理
	 * </pre>
	 * 
	 * @param boTable 新表
	 * @param oldBoTable 老表
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	private void handlePhysicalColumn(BoTablePo boTable, BoTablePo oldBoTable) throws SQLException {
		String tableName = boTable.getName();
		// A blank alias falls back to the default data source, and the database type derived from
		// it drives the postgres type mapping in compare.
		String dsAlias = StringUtils.isNotBlank(boTable.getDsAlias()) ? boTable.getDsAlias() : DataSourceUtil.getDefaultDsAlias();
		String dbtype = DbUtil.getDBtypeByAliases(dsAlias);
		List<Column> newColumnList = boTable.getColumnList();
		List<Column> oldColumnList = null;

		if (oldBoTable == null) {
			oldColumnList = tableMeta.getColumnsByTableName(tableName);
		} else {
			oldColumnList = oldBoTable.getColumnList();
		}

		// 计算字段
		Map<String, List<Column>> returnMap = caculatePhysicalColumns(newColumnList, oldColumnList, dbtype);
		// 对添加的字段作处理
		handleAddPhysicalColumn(returnMap.get("add"), tableName);
		// 对更新的字段作处理
		handleUpdatePhysicalColumn(returnMap.get("update"), tableName);
	}

	/**
	 * <pre> 
	 * 修改表
	 * </pre>
	 * 
	 * @param list 修改列表
	 * @param tableName 表名
	 * @throws SQLException
	 */
	private void handleUpdatePhysicalColumn(List<Column> list, String tableName) throws SQLException {
		if (BeanUtils.isEmpty(list)) {
			return;
		}

		// The names passed are those of the new definitions, so a renamed column appears under its
		// new name.
		List<String> names = new ArrayList<String>();
		for (Column column : list) {
			names.add(column.getName());
		}

		tableOperator.updateColumnBatch(tableName, names, list);
	}

	/**
	 * <pre> 
	 * 添加表
	 * </pre>
	 * 
	 * @param list 添加列表
	 * @param tableName 表名
	 * @throws SQLException
	 */
	private void handleAddPhysicalColumn(List<Column> list, String tableName) throws SQLException {
		if (BeanUtils.isEmpty(list)) {
			return;
		}

		tableOperator.addColumnBatch(tableName, list);
	}

	/**
	 * 计算出哪些字段新增，哪些字段修改
	 * 
	 * @param newColumnList
	 *            新字段集合
	 * @param oldColumnList
	 *            原字段集合
	 * @param dbtype
	 *            数据库类型
	 * @return Map<String, List<Column>> 键名add:新增字段集合；键名update:修改字段集合
	 *
	 */
	private Map<String, List<Column>> caculatePhysicalColumns(List<Column> newColumnList, List<Column> oldColumnList, String dbtype) {
		List<Column> addColumnList = new ArrayList<Column>();
		List<Column> updColumnList = new ArrayList<Column>();
		Map<String, List<Column>> resultMap = new HashMap<String, List<Column>>();
		// 无字段直接新增
		if (BeanUtils.isEmpty(oldColumnList)) {
			addColumnList.addAll(newColumnList);
		} else {
			// 如果有字段
			Map<String, Column> columnMap = new HashMap<String, Column>();
			// Each old column is indexed by its upper-cased name and, when present, by its
			// attribute code as given. Example: old F_TITLE with code "title" is found by a new
			// column f_caption with code "title", which makes it an update (rename) and not an
			// add.
			for (Column column : oldColumnList) {
				columnMap.put(column.getName().toUpperCase(), column);
				// 属性名不为空的情况
				if (StringUtil.isNotBlank(column.getAttrCode())) {
					columnMap.put(column.getAttrCode(), column);
				}
			}
			for (Column newColumn : newColumnList) {
				boolean markAdd = true;
				markAdd = formap(columnMap, dbtype, updColumnList, newColumn, markAdd);
				// 添加字段
				if (markAdd) {
					addColumnList.add(newColumn);
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("add column {} default value is {}.", newColumn.getName(), newColumn.getDefaultValue());
					}
				}
			}
		}
		// 将主键放在前面
		List<Column> pkColumn = new ArrayList<Column>();
		List<Column> notPkColumn = new ArrayList<Column>();
		for (Column column : addColumnList) {
			if ("Y".equals(column.getIsPk())) {
				pkColumn.add(column);
			} else {
				notPkColumn.add(column);
			}
		}
		pkColumn.addAll(notPkColumn);
		addColumnList = pkColumn;

		// 将主键放在前面
		pkColumn = new ArrayList<Column>();
		notPkColumn = new ArrayList<Column>();

		// 遍历更新的字段，主键放在前面，非主键放在后面
		updLoop: for (Column column : updColumnList) {
			BoColumnPo upColumn = (BoColumnPo) column;
			BoColumnPo tempColumn = null;
			for (Column newColumn : newColumnList) {
				tempColumn = (BoColumnPo) newColumn;
				if (upColumn.getId().equals(tempColumn.getId()) && "Y".equals(upColumn.getIsPk())) {
					pkColumn.add(column);
					// 将主键添加到第一个
					continue updLoop;
				}
			}
			notPkColumn.add(column);
		}
		pkColumn.addAll(notPkColumn);
		updColumnList = pkColumn;
		// 返回需要添加和更新的字段
		resultMap.put("add", addColumnList);
		resultMap.put("update", updColumnList);
		return resultMap;
	}

	/**
	 * <pre> 
	 * 两表的比较逻辑
	 * </pre>
	 * 
	 * @param columnMap 列表的map
	 * @param dbtype 数据库类型
	 * @param updColumnList 需要更新的字段
	 * @param newColumn 新字段
	 * @param markAdd 是添加还是更新
	 * @return
	 */
	private boolean formap(Map<String, Column> columnMap, String dbtype, List<Column> updColumnList, Column newColumn, boolean markAdd) {
		// Lookup by attribute code comes first; only when that finds nothing is the upper-cased
		// name tried. A hit clears the add flag and hands the pair to compare.
		Column oldColumn = BeanUtils.isEmpty(columnMap.get(newColumn.getAttrCode())) ? columnMap.get(newColumn.getName().toUpperCase()) : columnMap.get(newColumn.getAttrCode());
		if (BeanUtils.isNotEmpty(oldColumn)) {
			markAdd = false;
			compare(dbtype, updColumnList, newColumn, oldColumn);
		}
		return markAdd;
	}

	/**
	 * Collects newColumn into updColumnList when any tracked property differs, and throws when the
	 * column types differ, so this path cannot change a column's type.
	 */
	private void compare(String dbtype, List<Column> updColumnList, Column newColumn, Column oldColumn) {
		boolean markUpdate = false;
		// 修改字段
		// 判断两个字段属性的异同
		String oldColType = oldColumn.getColumnType();
		// 时间类型统一转换为“date”
		if (oldColType.equals("timestamp") || oldColType.equals("datetime")) {
			oldColType = "date";
		}
		dbtype = StringUtil.isNotEmpty(dbtype) ? dbtype : DbUtil.getCurDBtype();
		// postgres 的字段类型不同，需要转换
		if (dbtype.equals("postgres")) {
			if (oldColType.equals("numeric")) {
				oldColType = "number";

			}
			if (oldColType.equals("blob")) {
				oldColType = "clob";
			}
		}

		// 判断字段类型是否支持修改
		if (newColumn.getColumnType().equalsIgnoreCase(oldColType)) {
			// A change in the primary key flag is marked for the DDL layer, and a column that
			// becomes a key is forced to not-null.
			if (!newColumn.getIsPk().equals(oldColumn.getIsPk())) {
				markUpdate = true;
				newColumn.setIsPkChange("Y");
				if ("Y".equals(newColumn.getIsPk())) {
					newColumn.setIsNull("N");
				}
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("column {} pk change.", newColumn.getName());
					LOGGER.debug("old column isPk {} .", oldColumn.getIsPk());
					LOGGER.debug("new column isPk {} .", newColumn.getIsPk());
				}

			}

			if (isUpdateColumnName(newColumn, oldColumn)) {
				markUpdate = true;
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("column {} rename.", newColumn.getName());
					LOGGER.debug("old column {} .", oldColumn.getName());
					LOGGER.debug("new column {} .", newColumn.getName());
				}
			}

			if (isUpdateColumnComment(newColumn, oldColumn)) {
				markUpdate = true;
				// The column comment is replaced by the record's desc, so the DDL writes the
				// description text.
				newColumn.setComment(((BoColumnPo) newColumn).getDesc());
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("column {} modify comment.", newColumn.getName());
					LOGGER.debug("old column {} .", oldColumn.getComment());
					LOGGER.debug("new column {} .", newColumn.getComment());
				}
			}

			// Flags a null-flag change for every non-key column whose new flag is blank or differs
			// from the old one.
			if (isUpdateNullOrNotNullForOracle(newColumn, oldColumn)) {
				newColumn.setUpdateNull(true);
				markUpdate = true;
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("column {} update to null or not null.", newColumn.getName());
					LOGGER.debug("old column {} isNull={}.", oldColumn.getName(), oldColumn.getIsNull());
					LOGGER.debug("new column {} isNull={}.", newColumn.getName(), newColumn.getIsNull());
				}
			}

			// Returns true only when lengths grow; any shrink throws, so the whole save fails
			// rather than silently skipping the change.
			if (isUpdateDecimal(newColumn, oldColumn)) {
				markUpdate = true;
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("column {} ==> update charlen or intlen or decimaillen.", newColumn.getName());
					LOGGER.debug("old column {} ==> charlen {}, intlen {}, decimaillen {}.", oldColumn.getName(), oldColumn.getCharLen(), oldColumn.getIntLen(), oldColumn.getDecimalLen());
					LOGGER.debug("new column {} ==> charlen {}, intlen {}, decimaillen {}.", newColumn.getName(), newColumn.getCharLen(), newColumn.getIntLen(), newColumn.getDecimalLen());
				}
			}

			if (isUpdateDefaultValue(newColumn, oldColumn)) {
				markUpdate = true;
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("column {} update default value.", newColumn.getName());
					LOGGER.debug("old column {} default value is {}.", oldColumn.getName(), oldColumn.getDefaultValue());
					LOGGER.debug("new column {} default value is {}.", newColumn.getName(), newColumn.getDefaultValue());
				}

			}

			if (isUpdateIndex(newColumn, oldColumn)) {
				markUpdate = true;
				newColumn.setIsIndexChange("Y");

				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("column {} update index.", newColumn.getName());
					LOGGER.debug("old column {} index is {}.", oldColumn.getName(), oldColumn.getIsIndex());
					LOGGER.debug("new column {} index is {}.", newColumn.getName(), newColumn.getIsIndex());
				}
			}

			// A column that matched but had no detected change is left out of the update list.
			if (markUpdate) {
				updColumnList.add(newColumn);
			}
		} else {
			// The message carries the attribute code, the column name, the normalised old type and
			// the new type.
			throw new BaseException(StateEnum.ERROR_FORM_BO_CACHE_FIELD_TYPE.getCode(), String.format(StateEnum.ERROR_FORM_BO_CACHE_FIELD_TYPE.getText(), newColumn.getAttrCode(), newColumn.getName(), oldColType, newColumn.getColumnType()), newColumn
					.getAttrCode(), newColumn.getName(), oldColType, newColumn.getColumnType());
		}
	}

	/**
	 * 判断是否更新列名。
	 * 
	 * @param newColumn
	 * @param oldColumn
	 * @return
	 */
	private boolean isUpdateColumnName(Column newColumn, Column oldColumn) {
		// A rename needs both key flags to be exactly "N"; a null flag blocks the rename.
		return "N".equals(newColumn.getIsPk()) && "N".equals(newColumn.getIsFk()) && !newColumn.getName().equalsIgnoreCase(oldColumn.getName());
	}

	/**
	 * 判断是否要添加或者去掉not null标识。
	 * 
	 * @param newColumn
	 * @param oldColumn
	 * @return
	 */
	private boolean isUpdateNullOrNotNullForOracle(Column newColumn, Column oldColumn) {
		String oldColumnNull = oldColumn.getIsNull();
		String newColumnNull = newColumn.getIsNull();
		String isFk = newColumn.getIsFk();
		String isPk = newColumn.getIsPk();
		// 如果新的字段是主键或外键不需要判断以下信息
		if ("Y".equalsIgnoreCase(isPk) || "Y".equalsIgnoreCase(isFk)) {
			return false;
		}

		// Example: isNull "Y" on both sides for a non-key column gives false; a blank new value
		// gives true even when the old value is blank too.
		if (StringUtils.isNotBlank(newColumnNull) && newColumnNull.equalsIgnoreCase(oldColumnNull) && "N".equalsIgnoreCase(isPk) && "N".equalsIgnoreCase(isFk)) {
			return false;
		}

		return true;
	}

	/**
	 * <pre> 
	 * 是否更新 int, charlen, decimallen
	 * </pre>
	 * 
	 * @return
	 */
	private boolean isUpdateDecimal(Column newColumn, Column oldColumn) {
		// Both operands of each pair test the new column's type, so only the new type decides
		// whether lengths are skipped.
		if (("clob".equals(newColumn.getColumnType()) && "clob".equals(newColumn.getColumnType())) || ("blob".equals(newColumn.getColumnType()) && "blob".equals(newColumn.getColumnType()))) {
			return false;
		}

		// Missing lengths count as 0. Example: old charLen 50, new 100 gives true; old 100, new 50
		// throws; intLen 10 to 12 with decimalLen 2 to 1 throws because decimalLen shrank.
		Integer newColumnCharLen = Optional.ofNullable(newColumn.getCharLen()).orElse(0);
		Integer oldColumnCharLen = Optional.ofNullable(oldColumn.getCharLen()).orElse(0);
		Integer newColumnLen = Optional.ofNullable(newColumn.getIntLen()).orElse(0);
		Integer oldColumnLen = Optional.ofNullable(oldColumn.getIntLen()).orElse(0);

		Integer newColumnDecimal = Optional.ofNullable(newColumn.getDecimalLen()).orElse(0);
		Integer oldColumnDecimal = Optional.ofNullable(oldColumn.getDecimalLen()).orElse(0);

		if (newColumnCharLen.equals(oldColumnCharLen) && newColumnCharLen.equals(oldColumnCharLen) && newColumnLen.equals(oldColumnLen) && newColumnLen.equals(oldColumnLen) && newColumnDecimal.equals(oldColumnDecimal)
				&& newColumnDecimal.equals(oldColumnDecimal)) {
			return false;
		}

		if (newColumnCharLen >= oldColumnCharLen && newColumnLen >= oldColumnLen && newColumnDecimal >= oldColumnDecimal) {
			return true;
		}

		throw new BaseException(StateEnum.ERROR_FIELD_MODIFY_CANNOT_LENGTH_SMALL.getCode(), StateEnum.ERROR_FIELD_MODIFY_CANNOT_LENGTH_SMALL.getText());
	}

	/**
	 * <pre> 
	 * 是否更新默认值
	 * </pre>
	 * 
	 * @return
	 */
	private boolean isUpdateDefaultValue(Column newColumn, Column oldColumn) {
		String newColumnValue = newColumn.getDefaultValue();
		String oldColumnValue = oldColumn.getDefaultValue();
		// Blank values are turned into null, so "" and null count as the same default. Example:
		// old "", new null gives false; old "0", new "1" gives true.
		if (StringUtils.isBlank(oldColumnValue) || StringUtils.isBlank(newColumnValue)) {
			oldColumnValue = StringUtils.defaultIfBlank(oldColumnValue, null);
			newColumnValue = StringUtils.defaultIfBlank(newColumnValue, null);

		}

		// 都为空的情況
		if (newColumnValue == oldColumnValue) {
			return false;
		}

		if ((newColumnValue != null && oldColumnValue == null) || (newColumnValue == null && oldColumnValue != null) || (newColumnValue != null && oldColumnValue != null && !newColumnValue.equals(oldColumnValue))) {
			return true;
		}

		return false;
	}

	/**
	 * <pre> 
	 * 是否更新索引
	 * </pre>
	 * 
	 * @return
	 */
	private boolean isUpdateIndex(Column newColumn, Column oldColumn) {
		// Two primary keys never report an index change; otherwise a blank flag counts as "N", so
		// null and "N" are equal.
		if ("Y".equals(newColumn.getIsPk()) && "Y".equals(oldColumn.getIsPk())) {
			return false;
		}

		String newColumnIndex = newColumn.getIsIndex();
		if (StringUtils.isBlank(newColumnIndex)) {
			newColumnIndex = "N";
		}

		String oldColumnIndex = oldColumn.getIsIndex();
		if (StringUtils.isBlank(oldColumnIndex)) {
			oldColumnIndex = "N";
		}

		if (newColumnIndex.equals(oldColumnIndex)) {
			return false;
		}

		return true;
	}

	/**
	 * <pre> 
	 * 是否更新列的注释
	 * </pre>
	 * 
	 * @return
	 */
	private boolean isUpdateColumnComment(Column newColumn, Column oldColumn) {
		// The cast requires a BoColumnPo. Example: empty desc with old comment "x" gives true,
		// which clears the comment; the comparison ignores case, so "Name" against "name" gives
		// false.
		BoColumnPo po = (BoColumnPo) newColumn;

		if (StringUtil.isEmpty(po.getDesc()) && StringUtil.isNotEmpty(oldColumn.getComment())) {
			return true;
		}

		if (StringUtil.isEmpty(po.getDesc()) && StringUtil.isEmpty(oldColumn.getComment())) {
			return false;
		}

		if (!po.getDesc().equalsIgnoreCase(oldColumn.getComment())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Writes records through handleBoTable without calling handlePhysicalTable for this table; sub
	 * tables of an existing record still reach handleTable through updateBoTable.
	 */
	public void saveFromDB(BoTablePo boTable) {
		handleTableFromDB(boTable);
	}

	private BoTablePo handleTableFromDB(BoTablePo boTable) {
		try {
			handleBoTable(boTable);
		} catch (Exception e) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_PHYSICAL_TABLE_OPERATION.getCode(), String.format(StateEnum.ERROR_FORM_BO_PHYSICAL_TABLE_OPERATION.getText(), e.getMessage()), e, e.getMessage());
		}
		return boTable;
	}

	@Override
	public void deleteInternal(String id) {
		// An unknown id is a no-op. Column records and the relation rows where this table is the
		// parent are removed before the base delete; sub table records themselves are not deleted.
		BoTablePo po = boTableRepository.get(id);
		if (BeanUtils.isEmpty(po)) {
			return;
		}

		boColumn.deleteByTableId(po.getId());
		boTableRel.deleteByParentId(po.getId());
		super.deleteInternal(po.getId());
	}

	/**
	 * 
	 * <pre> 
	 * 删除物理表
	 * </pre>
	 * 
	 * @param id 删除的ID
	 */
	public void deletePhysicalTable(String id) {
		// An unknown id is a no-op; external tables, system-prefixed names and dataset-referenced
		// tables are refused before dropTable runs.
		BoTablePo po = boTableRepository.get(id);
		if (BeanUtils.isEmpty(po)) {
			return;
		}

		String dsAlias = po.getDsAlias();
		if ("Y".equalsIgnoreCase(po.getIsExternal())) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_EXTERNAL_DATASOURCE_DELETION_PHYSICAL_TABLE.getCode(), String.format(StateEnum.ERROR_FORM_BO_EXTERNAL_DATASOURCE_DELETION_PHYSICAL_TABLE.getText(), dsAlias), dsAlias);
		}

		String tableName = po.getName();
		// 不能删除系统表
		if (isSysTable(tableName)) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_SYSTEM_TABLE_DELETED.getCode(), String.format(StateEnum.ERROR_FORM_BO_SYSTEM_TABLE_DELETED.getText(), tableName), tableName);
		}

		if (isRefTable(tableName)) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_HAS_DATASET_REF.getCode(), String.format(StateEnum.ERROR_FORM_BO_HAS_DATASET_REF.getText(), tableName), tableName);
		}

		try {
			tableOperator.dropTable(tableName);
		} catch (SQLException e) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_DELETE_PHYSICAL_TABLE.getCode(), String.format(StateEnum.ERROR_FORM_BO_DELETE_PHYSICAL_TABLE.getText(), e), e);
		}
	}

	/**
	 * 
	 * <pre> 
	 * 是否为系统表
	 * </pre>
	 * 
	 * @param tableName
	 * @return
	 */
	private boolean isSysTable(String tableName) {
		// Names are upper-cased before the prefix test. Example: "im_message" becomes "IM_MESSAGE"
		// and counts as a system table, as does any name starting with ACT, such as "ACTIVITY".
		tableName = tableName.toUpperCase();
		if (tableName.startsWith("IBPS") || tableName.startsWith("IM") || tableName.startsWith("ACT") || tableName.startsWith("QRTZ")) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * <pre> 
	 * 是否被引用
	 * </pre>
	 * 
	 * @param tableName
	 * @return
	 */
	private boolean isRefTable(String tableName) {
		return datasetRefService.isRefTable(tableName);
	}

	/**
	 * 
	 * <pre> 
	 * 需要删除物理表
	 * </pre>
	 * 
	 * @param id
	 */
	public void deleteWithPhysicalTable(String id) {
		// 先删除物理表，再删除记录，如果先删除记录，可能会执行不了物理表的删除，因为相关的表和字段定义都找不到了。
		deletePhysicalTable(id);
		delete(id);
	}

	@Override
	public void evict(String pk) {
		// Besides the plain key, the keys built from pk with the ".table.code" and
		// ".table.code.skip.cascade" suffixes are evicted, so all three cached forms drop
		// together.
		super.evict(pk);
		super.evict(StringUtil.build(pk, ".table.code"));
		super.evict(StringUtil.build(pk, ".table.code.skip.cascade"));
	}

}
