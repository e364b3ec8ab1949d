/*
 * Reads business-object table metadata (BoTablePo) and also builds it from business-object
 * definitions (BoDefPo). On the read path a table row is found by id or definition code and passed
 * through transferPo. Unless the per-thread skipCascade flag is set, cascadeLoad then attaches the
 * table's columns, marked with attribute codes and foreign-key flags, and walks relation rows to
 * attach sub-tables recursively. getByDefCodeForCache adds a two-step cache: definition code and
 * version map to a table id, and the id maps to the table object, with separate keys when
 * cascading is skipped. convertBoTable goes the other way, turning a definition tree into a table
 * tree of primary-key, foreign-key and attribute columns. It reuses an existing table or names a
 * new one.
 */
package com.lc.ibps.base.bo.repository.impl;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.bo.constants.BoType;
import com.lc.ibps.base.bo.domain.BoTable;
import com.lc.ibps.base.bo.persistence.dao.BoTableQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.bo.repository.BoAttrColumnRepository;
import com.lc.ibps.base.bo.repository.BoColumnRepository;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoTableRelRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanCopier;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.saas.context.TenantContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.oschina.j2cache.CacheObject;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

@Repository
public class BoTableRepositoryImpl extends AbstractRepository<String, BoTablePo, BoTable> implements BoTableRepository {
	
	/**
	 * Prefix for generated table names, "T_" unless configured; getTableName replaces it with the
	 * tenant code in tenant mode.
	 */
	@Value("${business.table.profix:T_}")
	private String profix;
	
	@Resource
	@Lazy
	private BoTableQueryDao boTableQueryDao;

	@Resource
	@Lazy
	private BoTableRelRepository boTableRelRepository;

	@Resource
	@Lazy
	private BoColumnRepository boColumnRepository;

	@Resource
	@Lazy
	private BoAttrColumnRepository boAttrColumnRepository;

	@Resource
	@Lazy
	private BoDefRepository boDefRepository;

	@Resource
	@Lazy
	private ITableMeta tableMeta;

	/**
	 * Per-thread switch read by the getters and the cache keys: any non-blank value means
	 * sub-tables and columns are not cascaded. The TransmittableThreadLocal lets the value follow
	 * work handed to other threads where that library's propagation is used.
	 */
	private ThreadLocal<String> skipCascade = new TransmittableThreadLocal<>();

	public Class<BoTablePo> getPoClass() {
		return BoTablePo.class;
	}

	
	protected IQueryDao<String, BoTablePo> getQueryDao() {
		return boTableQueryDao;
	}

	public String getInternalCacheName() {
		return "ibps.bo";
	}

	
	/**
	 * Callers must pair this with removeSkipCasade, as convertBoTable does; otherwise later reads
	 * on the same thread keep returning bare tables and using the skip-cascade cache keys.
	 */
	public void setSkipCascade() {
		skipCascade.set("0");
	}

	
	public void removeSkipCasade() {
		skipCascade.remove();
	}

	private boolean isSkipCascade() {
		return StringUtil.isNotBlank(skipCascade.get());
	}

	
	/**
	 * The row is loaded between setForUpdate and removeForUpdate. An empty result gives null. The
	 * cascade starts with the table's own id as path, so root relation rows are matched on that
	 * id.
	 */
	public BoTablePo getById(String id) {
		BoTablePo boTable = new BoTablePo();
		boTable.setId(id);
		this.setForUpdate();
		boTable = this.transferPo(boTable);
		this.removeForUpdate();
		if (BeanUtils.isEmpty(boTable)) {
			return null;
		}else {
			if(this.isSkipCascade()) {
				return boTable;
			}else {
				return this.cascadeLoad(boTable.getId(), boTable);
			}
		}

	}

	
	/**
	 * A null version makes cascadeLoad resolve the definition with boDefRepository.getByCode
	 * instead of the version-specific loader.
	 */
	public BoTablePo getByDefCode(String defCode) {
		return this.getByDefCode(defCode, null);
	}

	
	/**
	 * No setForUpdate and no cascade: the result carries neither columns nor sub-tables, whatever
	 * the skip flag says.
	 */
	public BoTablePo getByDefCodeWithOutColumn(String defCode) {
		BoTablePo boTable = this.boTableQueryDao.getByKey("getIdByDefCode", b().a("defCode", defCode).p());
		return this.transferPo(boTable);
	}

	
	/**
	 * The table row is found by defCode alone; defVersion only selects which definition drives the
	 * cascade.
	 */
	public BoTablePo getByDefCode(String defCode, Integer defVersion) {
		BoTablePo boTable = null;
		boTable = this.boTableQueryDao.getByKey("getIdByDefCode", b().a("defCode", defCode).p());
		this.setForUpdate();
		boTable = this.transferPo(boTable);
		this.removeForUpdate();
		if (BeanUtils.isEmpty(boTable)) {
			return null;
		}else {
			if(this.isSkipCascade()) {
				return boTable;
			}
			return this.cascadeLoad(null, defCode, defVersion, boTable.getId(), boTable);
		}

	}

	
	/**
	 * Example with defCode "order" and version 2: key "order.2.table.code" holds the table id, and
	 * "<id>.table.code" holds the loaded table. With the skip flag set, both keys end in
	 * ".table.code.skip.cascade" instead, so bare and cascaded tables never share an entry.
	 */
	public BoTablePo getByDefCodeForCache(String defCode, Integer defVersion) {
		BoTablePo boTable = null;
		//根据defCode和defVersion获取id
		String cacheKey = this.getPKString(StringUtil.build(defCode, ".", defVersion, ".table.code"));
		if(this.isSkipCascade()) {
			cacheKey = this.getPKString(StringUtil.build(defCode, ".", defVersion, ".table.code.skip.cascade"));
		}
		if (!this.isSkipCache() && this.isCacheOpenning()) {
			CacheObject cacheObject = this.getCache().get(this.getCacheName(), cacheKey, this.isCacheNullObject());
			// The first key stores only the id string, never the table itself.
			String cacheId = (String)cacheObject.getValue();
			if(StringUtil.isNotBlank(cacheId)) {
				// Second lookup, keyed by the id just read; a blank id or an empty table falls
				// through to the database.
				cacheKey = this.getPKString(StringUtil.build(cacheId, ".table.code"));
				if(this.isSkipCascade()) {
					cacheKey = this.getPKString(StringUtil.build(cacheId, ".table.code.skip.cascade"));
				}
				cacheObject = this.getCache().get(this.getCacheName(), cacheKey, this.isCacheNullObject());
				boTable = (BoTablePo)cacheObject.getValue();
				if(BeanUtils.isNotEmpty(boTable)) {
					return BeanCopier.copy(boTable);
				}
			}
		}
		// Reached when caching is off or either cache step missed.
		boTable = this.boTableQueryDao.getByKey("getIdByDefCode", b().a("defCode", defCode).p());
		this.setForUpdate();
		boTable = this.transferPo(boTable);
		this.removeForUpdate();
		if (BeanUtils.isEmpty(boTable)) {
			return null;
		}else {
			if(this.isSkipCascade()) {
				//不级联加载子表
				if (!this.isSkipCache() && this.isCacheOpenning()) {
					cacheKey = this.getPKString(StringUtil.build(defCode,".",defVersion, ".table.code.skip.cascade"));
					this.getCache().set(this.getCacheName(), cacheKey, boTable.getId());
					cacheKey = this.getPKString(StringUtil.build(boTable.getId(), ".table.code.skip.cascade"));
					this.getCache().set(this.getCacheName(), cacheKey, boTable);
				}
				return BeanCopier.copy(boTable);
			}else {
				// The cascade runs before caching, so the plain keys always hold the full tree
				// with columns and sub-tables.
				boTable = this.cascadeLoad(null, defCode, defVersion, boTable.getId(), boTable);
				if (!this.isSkipCache() && this.isCacheOpenning()) {
					cacheKey = this.getPKString(StringUtil.build(defCode,".",defVersion, ".table.code"));
					this.getCache().set(this.getCacheName(), cacheKey, boTable.getId());
					cacheKey = this.getPKString(StringUtil.build(boTable.getId(), ".table.code"));
					this.getCache().set(this.getCacheName(), cacheKey, boTable);
				}
				return BeanCopier.copy(boTable);
			}
		}
	}

	/**
	 * Columns are set on boTable before the relation loop, because each sub-table's fkRelColumn is
	 * looked up among them. Relation rows are found by this table's id and the path, and a
	 * sub-table is attached only if a sub-definition with its defCode exists in bodef. Example:
	 * root "A" with sub "B" recurses with path "A.B".
	 */
	private BoTablePo cascadeLoad(BoDefPo bodef, String defCode, Integer defVersion, String path, BoTablePo boTable) {

		if (BeanUtils.isEmpty(boTable)) {
			return boTable;
		}
		String tableId = boTable.getId();
		if(BeanUtils.isEmpty(bodef)) {
			// Only the root call arrives without a definition; recursive calls pass the matching
			// sub-definition.
			bodef = defVersion == null ? this.boDefRepository.getByCode(defCode) : this.boDefRepository.loadSubWithoutAttrByCode(defCode,defVersion);
		}
		List<BoColumnPo> boColumnList = loadBoColumnList(bodef, boTable, tableId);
		boTable.setBoColumnList(boColumnList);

		List<BoTableRelPo> relList = this.boTableRelRepository.findByPP(boTable.getId(), path);
		for (BoTableRelPo relPo : relList) {
			this.setForUpdate();
			// Each sub-table is read with get() inside the setForUpdate/removeForUpdate pair, the
			// same as the root row.
			BoTablePo subBoTablePo = this.get(relPo.getSubId());
			this.removeForUpdate();
			BoDefPo subBoDefPo = this.getSubBoDef(bodef.getSubDefList(),subBoTablePo);
			if(BeanUtils.isNotEmpty(subBoDefPo)) {
				subBoTablePo.setFkColumn(relPo.getFkColumn());
				subBoTablePo.setFromColumn(relPo.getFromColumn());
				// The parent column named by the relation's fromColumn becomes the child's
				// fkRelColumn.
				subBoTablePo.setFkRelColumn(boTable.getColumn(relPo.getFromColumn()));
				subBoTablePo.setRelation(relPo.getRelation());
				// The return value is ignored; subBoTablePo is filled in place and then attached.
				this.cascadeLoad(subBoDefPo, subBoDefPo.getCode(),subBoDefPo.getVersion(), StringUtil.build(path, ".", relPo.getSubId()), subBoTablePo);
				boTable.addSubTable(subBoTablePo);
			}
		}
		return boTable;
	}

	/**
	 * Attribute codes are filled before foreign-key flags; both change the cached column objects
	 * in place.
	 */
	private List<BoColumnPo> loadBoColumnList(BoDefPo bodef, BoTablePo boTable, String tableId) {
		List<BoColumnPo> boColumnList = this.boColumnRepository.findByTableId4Cache(tableId);
		getAttrCode(bodef.getId(), boColumnList);
		loadFkColumn(boTable, boColumnList);
		return boColumnList;
	}

	/**
	 * Returns null for an empty sub-table or an empty list; otherwise the first sub-definition
	 * whose code equals the table's defCode.
	 */
	private BoDefPo getSubBoDef(List<BoDefPo> subBoDefList, BoTablePo subBoTablePo) {
		BoDefPo subBoDef = null;
		if(BeanUtils.isEmpty(subBoTablePo)) {
			return subBoDef;
		}
		if(BeanUtils.isEmpty(subBoDefList)) {
			return subBoDef;
		}
		for(BoDefPo subBoDefPo:subBoDefList) {
			if(subBoDefPo.getCode().equals(subBoTablePo.getDefCode())){
				subBoDef = subBoDefPo;
				break;
			}
		}
		return subBoDef;
	}

	/**
	 * Same walk without a definition: attribute codes come from the table id, and every non-empty
	 * sub-table is attached.
	 */
	private BoTablePo cascadeLoad(String path, BoTablePo boTable) {
		if (BeanUtils.isEmpty(boTable)) {
			return boTable;
		}
		String tableId = boTable.getId();

		List<BoColumnPo> boColumnList = this.boColumnRepository.findByTableId4Cache(tableId);
		this.getAttrCode(boColumnList);
		this.loadFkColumn(boTable, boColumnList);
		boTable.setBoColumnList(boColumnList);

		List<BoTableRelPo> relList = this.boTableRelRepository.findByPP(boTable.getId(), path);
		for (BoTableRelPo relPo : relList) {
			this.setForUpdate();
			BoTablePo subBoTablePo = this.get(relPo.getSubId());
			this.removeForUpdate();
			if (BeanUtils.isNotEmpty(subBoTablePo)) {
				subBoTablePo.setFkColumn(relPo.getFkColumn());
				subBoTablePo.setFromColumn(relPo.getFromColumn());
				subBoTablePo.setFkRelColumn(boTable.getColumn(relPo.getFromColumn()));
				subBoTablePo.setRelation(relPo.getRelation());
				this.cascadeLoad(StringUtil.build(path, ".", relPo.getSubId()), subBoTablePo);
				boTable.addSubTable(subBoTablePo);
			}
		}
		return boTable;
	}

	
	/**
	 * Exactly the columns named like the table's fkColumn get "Y", compared case-sensitively, and
	 * all others "N". A table without an fkColumn ends with every column "N".
	 */
	private void loadFkColumn(BoTablePo boTable, List<BoColumnPo> boColumnList) {
		for(BoColumnPo po:boColumnList) {
			if(po.getName().equals(boTable.getFkColumn())) {
				po.setIsFk("Y");
			}else {
				po.setIsFk("N");
			}
		}
	}


	 
	/**
	 * An empty column list returns before the mapping query; a column with an empty name keeps its
	 * current attrCode.
	 */
	private void getAttrCode(String defId, List<BoColumnPo> boColumnList) {
		if(BeanUtils.isEmpty(boColumnList)) {
			return;
		}
		List<BoAttrColumnPo> datas = this.boAttrColumnRepository.findByDefId(defId);
		for(BoColumnPo colPo:boColumnList) {
			if(BeanUtils.isNotEmpty(defId) && BeanUtils.isNotEmpty(colPo.getName())) {
				this.fillAttrCode(colPo, datas);
			}
		}
	}

	/**
	 * The column name is the default attrCode. Each mapping whose fieldName equals it overwrites
	 * defId and attrCode, so with several matches the last one wins.
	 */
	private void fillAttrCode(BoColumnPo colPo, List<BoAttrColumnPo> datas) {
		colPo.setAttrCode(colPo.getName());
		for(BoAttrColumnPo boAttrColumnPo : datas) {
			if(boAttrColumnPo.getFieldName().equals(colPo.getName())) {
				colPo.setDefId(boAttrColumnPo.getDefId());
				colPo.setAttrCode(boAttrColumnPo.getAttrCode());
			}
		}
	}


	
	/**
	 * The table id comes from the first column, so all columns are taken to belong to one table.
	 */
	private void getAttrCode(List<BoColumnPo> boColumnList) {
		if(BeanUtils.isEmpty(boColumnList)) {
			return;
		}
		List<BoAttrColumnPo> datas = this.boAttrColumnRepository.findByTableId(boColumnList.get(0).getTableId());
		for(BoColumnPo colPo:boColumnList) {
			if(BeanUtils.isNotEmpty(colPo.getName())) {
				this.fillAttrCode(colPo, datas);
			}
		}
	}


	
	public BoTablePo convertBoTable(BoDefPo boDef) {
		return this.convertBoTable("", boDef);
	}

	/**
	 * The existing table is read with cascading skipped, because its columns and sub-tables are
	 * rebuilt from the definition here. A found table keeps its id and name and is marked
	 * add=false. Otherwise a new id is generated and the name comes from getNewTableName, which
	 * may throw.
	 */
	private BoTablePo convertBoTable(String path, BoDefPo boDef) {
		List<BoColumnPo> columnList = new ArrayList<BoColumnPo>();
		String tableName = "";
		String tableId = "";
		// 字段和子表按定义重新转换，不级联读出
		this.setSkipCascade();
		BoTablePo boTable = this.getByDefCode(boDef.getCode(), boDef.getVersion());
		this.removeSkipCasade();
		if (BeanUtils.isNotEmpty(boTable)) {
			boTable.setAdd(false);
			tableName = boTable.getName();
			tableId = boTable.getId();
		} else {
			boTable = new BoTablePo();
			boTable.setAdd(true);
			tableId = UniqueIdUtil.getId();
			tableName = getNewTableName(boDef);
		}
		String dsAlias = boDef.getDsAlias();
		// The primary-key column always comes first in the list, at index 0.
		BoColumnPo pkColumn = buildPkColumn(tableName,dsAlias, boDef);

		columnList.add(pkColumn);
		boTable.setPkColumn(pkColumn.getName());
		String isExtTbl = BoType.OUT.getValue().equals(boDef.getBoType()) ? "Y" : "N";
		boTable.setIsExternal(isExtTbl);
		// When fk equals pk, the primary-key column doubles as the foreign key and no extra column
		// is added. Otherwise the foreign-key column goes second, before the attribute columns.
		if (StringUtil.isNotEmpty(boDef.getFk())) {
			BoColumnPo fkColumn = buildFkColumn(tableName, boDef);
			boTable.setFkColumn(fkColumn.getName());
			boTable.setFromColumn(fkColumn.getFkRefColumn());
			if (boDef.getFk().equals(boDef.getPk())) {
				pkColumn.setIsFk("Y");
			} else {
				columnList.add(fkColumn);
			}
			boTable.setRelation(boDef.getRelation());
		}

		boTable.setId(tableId);
		boTable.setName(tableName);
		boTable.setDefCode(boDef.getCode());
		boTable.setDefVersion(boDef.getVersion());
		if (StringUtil.isEmpty(boDef.getDesc())) {
			boTable.setDesc(boDef.getName());
			boTable.setComment(boDef.getName());
		} else {
			boTable.setDesc(boDef.getDesc());
			boTable.setComment(boDef.getDesc());
		}
		boTable.setTableType(boDef.getBoType());
		boTable.setDsAlias(dsAlias);
		// Example: a root with id "A" gets path "A", and its sub-table "B" gets "A.B".
		path = BeanUtils.isEmpty(path) ? boTable.getId() : StringUtil.build(path, ".", boTable.getId());
		boTable.setPath(path);

		List<BoAttributePo> attrList = boDef.getCommonAttrList();
		if (BeanUtils.isNotEmpty(attrList)) {
			BoColumnPo col = null;
			// Each index is the list size before the add. With only a primary key, the first
			// attribute gets 1; with a separate foreign key it gets 2.
			for (int i = 0; i < attrList.size(); ++i) {
				col = convertAttribute(attrList.get(i), dsAlias, tableId, tableName,columnList.size());
				col.setDefId(boDef.getId());
				columnList.add(col);
			}
		}
		boTable.setBoColumnList(columnList);

		List<BoDefPo> subDefList = boDef.getSubDefList();
		if (BeanUtils.isNotEmpty(subDefList)) {
			for (BoDefPo subDef : subDefList) {
				// The parent's columns are already set, so the sub-table's fkColumn name can be
				// resolved against them into fkRelColumn.
				BoTablePo subTablePo = this.convertBoTable(boTable.getPath(), subDef);
				subTablePo.setFkRelColumn(boTable.getColumn(subTablePo.getFkColumn()));
				boTable.addSubTable(subTablePo);
			}
		}
		return boTable;
	}

	/**
	 * The name's case follows the business-table setting for the definition's data source alias.
	 */
	private BoColumnPo convertAttribute(BoAttributePo attr, String dbAlias, String tableId, String tableName, int i) {
		BoColumnPo column = new BoColumnPo();
		column.setName(attr.getFieldName());
		column.setAttrCode(attr.getCode());
		column.setComment(attr.getName());
		column.setDesc(attr.getName());
		column.setDefaultValue(attr.getDefValue());
		column.setFormat(attr.getFormat());
		this.setBoColumnType(attr, column);
		column.setTableId(tableId);
		column.setTableName(tableName);
		column.setIndex(i);
		column.setIsNull(attr.getIsNull());
		column.setIsIndex(attr.getIsIndex());
		column.setIsPk("N");
		column.setIsFk("N");
		String upperlower = DbUtil.getBusinessTableUpperOrLowerByAlias(dbAlias);
		if("upper".equalsIgnoreCase(upperlower)) column.setName(column.getName().toUpperCase());
		else if("lower".equalsIgnoreCase(upperlower)) column.setName(column.getName().toLowerCase());
		return column;
	}

	/**
	 * Types are narrowed to clob, int, number, date or varchar, with unknown types becoming
	 * varchar. int and number default intLen to 18 when length is not positive and take precision
	 * as decimalLen; varchar defaults charLen to 200. Example: "double" with length 0 and
	 * precision 2 gives number, 18, 2, charLen 0. date and clob keep all lengths 0.
	 */
	private BoColumnPo setBoColumnType(BoAttributePo attr, BoColumnPo column) {
		if (attr == null)
			return column;
		String dataType = attr.getDataType();
		int length = attr.getAttrLength() != null ? attr.getAttrLength() : 0;
		int precision = attr.getPrecision() == null ? 0 : attr.getPrecision();
		if ("clob".equals(dataType)) {
			dataType = "clob";
		} else {
			if ("int".equals(dataType)) {
				dataType = "int";
			} else {
				if ("long".equals(dataType) || "number".equals(dataType) || "float".equals(dataType) || "double".equals(dataType)) {
					dataType = "number";
				} else if ("date".equals(dataType) || "datetime".equals(dataType) || "time".equals(dataType) || "timestamp".equals(dataType)) {
					dataType = "date";
				} else
					dataType = "varchar";
			}
		}

		int charLen = 0;
		int intLen = 0;
		int decimalLen = 0;

		if ("int".equals(dataType) || "number".equals(dataType)) {
			intLen = length <= 0 ? 18 : length;
			decimalLen = precision > 0 ? precision : 0;
		} else if ("varchar".equals(dataType)) {
			charLen = length <= 0 ? 200 : length;
		}

		column.setColumnType(dataType);
		column.setCharLen(charLen);
		column.setIntLen(intLen);
		column.setDecimalLen(decimalLen);
		return column;
	}

	/**
	 * A new name that already exists in the database is an error unless the definition is an
	 * external (OUT) type, whose table is expected to exist.
	 */
	private String getNewTableName(BoDefPo boDef) {
		String tableName = getTableName(boDef);
		boolean mark = this.tableMeta.isTableExist(tableName);

		if (!BoType.OUT.getValue().equals(boDef.getBoType()) && mark) { 
			throw new BaseException(StateEnum.ERROR_TABLE_ALREADY_EXISTS.getCode(),String.format(StateEnum.ERROR_TABLE_ALREADY_EXISTS.getText(), tableName), tableName);
		}
		return tableName;
	}

	/**
	 * The builders called here already apply the global case setting; the data-source-alias
	 * setting is applied afterwards, so it has the last word.
	 */
	private BoColumnPo buildPkColumn(String tableName, String dsAlias, BoDefPo boDef) {
		BoColumnPo column = null;
		BoAttributePo pkAttr = boDef.getPkAttr();
		if (BeanUtils.isEmpty(pkAttr))
			column = buildDefPkColumn(tableName);
		else {
			column = buildPkColumn(tableName, pkAttr);
		}
		column.setDefId(boDef.getId());
		String upperlower = DbUtil.getBusinessTableUpperOrLowerByAlias(dsAlias);
		if("upper".equalsIgnoreCase(upperlower)) column.setName(column.getName().toUpperCase());
		else if("lower".equalsIgnoreCase(upperlower)) column.setName(column.getName().toLowerCase());
		return column;
	}

	private BoColumnPo buildPkColumn(String tableName, BoAttributePo pkAttr) {
		BoColumnPo column = new BoColumnPo();
		column.setTableName(tableName);
		column.setName(pkAttr.getFieldName());
		column.setAttrCode(pkAttr.getCode());
		column.setComment(pkAttr.getName());
		column.setDesc(pkAttr.getName());
		column.setIsNull("Y");
		column.setIsPk("Y");
		column.setIsFk("N");
		column.setIndex(0);
		setBoColumnType(pkAttr, column);
		String upperlower = DbUtil.getBusinessTableUpperOrLower();
		if("upper".equalsIgnoreCase(upperlower)) column.setName(column.getName().toUpperCase());
		else if("lower".equalsIgnoreCase(upperlower)) column.setName(column.getName().toLowerCase());
		return column;
	}

	/**
	 * Fallback key column: "id_", attribute code "id", varchar of 64.
	 */
	private BoColumnPo buildDefPkColumn(String tableName) {
		BoColumnPo column = new BoColumnPo();
		column.setTableName(tableName);
		column.setName("id_");
		column.setAttrCode("id");
		column.setComment("主键");
		column.setDesc("主键");
		column.setColumnType("varchar");
		column.setCharLen(64);
		column.setIntLen(0);
		column.setDecimalLen(0);
		column.setIsNull("Y");
		column.setIsPk("Y");
		column.setIsFk("N");
		column.setIndex(0);
		String upperlower = DbUtil.getBusinessTableUpperOrLower();
		if("upper".equalsIgnoreCase(upperlower)) column.setName(column.getName().toUpperCase());
		else if("lower".equalsIgnoreCase(upperlower)) column.setName(column.getName().toLowerCase());
		return column;
	}

	/**
	 * With a foreign-key attribute, fkRefColumn comes from the related attribute's field name when
	 * there is one; otherwise the default "parent_id_" column is used.
	 */
	private BoColumnPo buildFkColumn(String tableName, BoDefPo boDef) {
		BoColumnPo column = null;
		BoAttributePo fkAttr = boDef.getFkAttr();
		if (BeanUtils.isEmpty(fkAttr)) {
			column = buildDefFkColumn(tableName);
		} else {
			BoAttributePo fromAttr = boDef.getFkRelAttribute();
			column = buildFkColumn(tableName, fkAttr, fromAttr);
		}
		column.setDefId(boDef.getId());
		String upperlower = DbUtil.getBusinessTableUpperOrLower();
		if("upper".equalsIgnoreCase(upperlower)) column.setName(column.getName().toUpperCase());
		else if("lower".equalsIgnoreCase(upperlower)) column.setName(column.getName().toLowerCase());
		return column;
	}

	private BoColumnPo buildFkColumn(String tableName, BoAttributePo fkAttr, BoAttributePo fromAttr) {
		BoColumnPo column = new BoColumnPo();
		column.setTableName(tableName);
		if(BeanUtils.isNotEmpty(fromAttr))
			column.setFkRefColumn(fromAttr.getFieldName());
		column.setName(fkAttr.getFieldName());
		column.setAttrCode(fkAttr.getCode());
		column.setComment(fkAttr.getName());
		column.setDesc(fkAttr.getName());
		column.setIsNull("N");
		column.setIsIndex("Y");
		column.setIsPk("N");
		column.setIsFk("Y");
		column.setIndex(0);
		setBoColumnType(fkAttr, column);
		String upperlower = DbUtil.getBusinessTableUpperOrLower();
		if("upper".equalsIgnoreCase(upperlower)) column.setName(column.getName().toUpperCase());
		else if("lower".equalsIgnoreCase(upperlower)) column.setName(column.getName().toLowerCase());
		return column;
	}

	/**
	 * Default foreign key "parent_id_", referencing "id_" and indexed.
	 */
	private BoColumnPo buildDefFkColumn(String tableName) {
		BoColumnPo column = new BoColumnPo();
		column.setTableName(tableName);
		column.setFkRefColumn("id_");
		column.setName("parent_id_");
		column.setAttrCode("parentId");
		column.setComment("外键");
		column.setDesc("外键");
		column.setColumnType("varchar");
		column.setCharLen(64);
		column.setIntLen(0);
		column.setDecimalLen(0);
		column.setIsNull("N");
		column.setIsIndex("Y");
		column.setIsPk("N");
		column.setIsFk("Y");
		column.setIndex(0);
		String upperlower = DbUtil.getBusinessTableUpperOrLower();
		if("upper".equalsIgnoreCase(upperlower)) column.setName(column.getName().toUpperCase());
		else if("lower".equalsIgnoreCase(upperlower)) column.setName(column.getName().toLowerCase());
		return column;
	}

	
	public List<BoTablePo> findByMainBodef() {
		return findByKey("findByMainBodef", "findIdsByMainBodef", null);

	}

	
	/**
	 * Evicts only the table object stored under the id. The defCode-to-id entry stays, and only
	 * the key variant matching the current skip flag is touched.
	 */
	public void cleanCache(String defCode, Integer defVersion) {
		//根据defCode和defVersion获取id
		String cacheKey = this.getPKString(StringUtil.build(defCode, ".", defVersion, ".table.code"));
		if(this.isSkipCascade()) {
			cacheKey = this.getPKString(StringUtil.build(defCode, ".", defVersion, ".table.code.skip.cascade"));
		}
		if (!this.isSkipCache() && this.isCacheOpenning()) {
			//先获取id, 再根据id清除缓存对象
			CacheObject cacheObject = this.getCache().get(this.getCacheName(), cacheKey, this.isCacheNullObject());
			String cacheId = (String)cacheObject.getValue();
			if(StringUtil.isNotBlank(cacheId)) {
				cacheKey = this.getPKString(StringUtil.build(cacheId, ".table.code"));
				if(this.isSkipCascade()) {
					cacheKey = this.getPKString(StringUtil.build(cacheId, ".table.code.skip.cascade"));
				}
				this.getCache().evict(this.getCacheName(), cacheKey);
			}
		}
	}


	
	/**
	 * External (OUT) definitions use their own tblName with the case setting applied. Other tables
	 * get the prefix plus code. In tenant mode, for a non-portal user not on a tenant data source,
	 * the tenant code and "_" replace the prefix. Example: code "order" gives "T_order", then
	 * "T_ORDER" under the upper setting; tenant "t1" gives "t1_order".
	 */
	public String getTableName(BoDefPo boDef) {
		String tableName ;
		String upperlower = DbUtil.getBusinessTableUpperOrLower();
		if (BoType.OUT.getValue().equals(boDef.getBoType())) {
			if("upper".equalsIgnoreCase(upperlower)) return boDef.getTblName().toUpperCase();
			else if("lower".equalsIgnoreCase(upperlower)) return boDef.getTblName().toLowerCase();
			return boDef.getTblName();
		}else {
			String code = boDef.getCode();
			tableName = StringUtil.build(this.profix,code);
			if(TenantUtil.isTenantEnabled() && !TenantContext.isPortalUser() && !TenantContext.isTenantDatasource()) {
				@SuppressWarnings("unchecked")
				Map<String, Object> curTenant = (Map<String, Object>) TenantContext.getTenant();
				if(BeanUtils.isNotEmpty(code))
					tableName = StringUtil.build(curTenant.get("code"),"_",code);
			}
			// On oracle, names longer than 30 characters are cut to their first 30 before the case
			// is applied.
			if("oracle".equals(DbUtil.getCurDBtype()) && tableName.length() > 30)
				tableName = StringUtil.substring(tableName, 0, 30);
			if("upper".equalsIgnoreCase(upperlower)) tableName = tableName.toUpperCase();
			else if("lower".equalsIgnoreCase(upperlower)) tableName = tableName.toLowerCase();
			return tableName;
		}
	}

}
