/*
 * Persistent business-object definition that also carries, in memory, its attributes, child
 * definitions and relation records. Attributes are looked up by code, and the pk and fk codes pick
 * out the key attributes, which getCommonAttrList leaves out. subDefList and boDefRelList start
 * empty, and their setters turn null into a new empty list, so code that adds to or reads them
 * needs no null check. attrList has no such guard and may be null.
 */
package com.lc.ibps.base.bo.persistence.entity;

import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：业务对象定义持久化对象
 * </pre>
 */
public class BoDefPo extends AbstractPo<String> {

	private static final long serialVersionUID = 7807751953239845270L;

	/** 编码 */
	protected String code;
	/** 名称 */
	protected String name;
	/** 描述 */
	protected String desc;
	/** 分类 */
	protected String typeId;
	/** 版本号 */
	protected Integer version;
	/** 是否主版本（Y/N） */
	protected String isMain;
	/** 对象类型 */
	protected String boType;
	/** 数据格式（json） */
	protected String dataFormat;
	/** 数据源别名 */
	protected String dsAlias;
	/** 表名 */
	protected String tblName;
	/** 主键属性编码 */
	protected String pk;
	/** 状态 */
	protected String state;
	/** 发布状态 */
	protected String status;
	/** 是否已建表（Y/N） */
	protected String isCreateTable;

	/** 保存方式（不持久化） */
	protected String saveType;
	/** 路径（不持久化） */
	protected String path;
	/** 外键属性编码（不持久化） */
	protected String fk;
	/** 外键关联的父对象属性编码（不持久化） */
	protected String fromAttr;
	/** 关系：onetoone、onetomany（不持久化） */
	protected String relation;
	/** 外键关联的父对象属性（不持久化） */
	protected BoAttributePo fkRelAttribute;
	/** 属性列表（不持久化） */
	protected List<BoAttributePo> attrList;
	/** 子对象列表（不持久化） */
	protected List<BoDefPo> subDefList = new ArrayList<BoDefPo>();
	/** 对象关系列表（不持久化） */
	protected List<BoDefRelPo> boDefRelList = new ArrayList<BoDefRelPo>();

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getIsMain() {
		return isMain;
	}

	public void setIsMain(String isMain) {
		this.isMain = isMain;
	}

	public String getBoType() {
		return boType;
	}

	public void setBoType(String boType) {
		this.boType = boType;
	}

	public String getDataFormat() {
		return dataFormat;
	}

	public void setDataFormat(String dataFormat) {
		this.dataFormat = dataFormat;
	}

	public String getDsAlias() {
		return dsAlias;
	}

	public void setDsAlias(String dsAlias) {
		this.dsAlias = dsAlias;
	}

	public String getTblName() {
		return tblName;
	}

	public void setTblName(String tblName) {
		this.tblName = tblName;
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIsCreateTable() {
		return isCreateTable;
	}

	public void setIsCreateTable(String isCreateTable) {
		this.isCreateTable = isCreateTable;
	}

	public String getSaveType() {
		return saveType;
	}

	public void setSaveType(String saveType) {
		this.saveType = saveType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFk() {
		return fk;
	}

	public void setFk(String fk) {
		this.fk = fk;
	}

	public String getFromAttr() {
		return fromAttr;
	}

	public void setFromAttr(String fromAttr) {
		this.fromAttr = fromAttr;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public BoAttributePo getFkRelAttribute() {
		return fkRelAttribute;
	}

	public void setFkRelAttribute(BoAttributePo fkRelAttribute) {
		this.fkRelAttribute = fkRelAttribute;
	}

	/**
	 * May return null: attrList has no initializer, and its setter accepts null, unlike the two
	 * child lists.
	 */
	public List<BoAttributePo> getAttrList() {
		return attrList;
	}

	public void setAttrList(List<BoAttributePo> attrList) {
		this.attrList = attrList;
	}

	public List<BoDefPo> getSubDefList() {
		return subDefList;
	}

	public void setSubDefList(List<BoDefPo> subDefList) {
		// Replacing null with a new list keeps addSubDef from throwing. A non-null argument is
		// stored by reference, so later changes to that list show here.
		this.subDefList = subDefList == null ? new ArrayList<BoDefPo>() : subDefList;
	}

	public List<BoDefRelPo> getBoDefRelList() {
		return boDefRelList;
	}

	public void setBoDefRelList(List<BoDefRelPo> boDefRelList) {
		// Same null-to-empty rule as setSubDefList.
		this.boDefRelList = boDefRelList == null ? new ArrayList<BoDefRelPo>() : boDefRelList;
	}

	/**
	 * 添加子对象
	 */
	public void addSubDef(BoDefPo subDef) {
		// Appends without checking for duplicates or null entries.
		subDefList.add(subDef);
	}

	/**
	 * 按编码取属性，编码为空或找不到时返回null
	 */
	public BoAttributePo getAttr(String code) {
		// Matches with case-sensitive equals and returns the first hit, so with duplicate codes
		// the earlier attribute wins; a null attrList also yields null.
		return attrList == null || code == null ? null : attrList.stream().filter(attr -> code.equals(attr.getCode())).findFirst().orElse(null);
	}

	/**
	 * 主键属性
	 */
	public BoAttributePo getPkAttr() {
		// Returns null when pk is unset or names no attribute in attrList.
		return getAttr(pk);
	}

	/**
	 * 外键属性
	 */
	public BoAttributePo getFkAttr() {
		return getAttr(fk);
	}

	/**
	 * 除主键属性和外键属性外的属性列表
	 */
	public List<BoAttributePo> getCommonAttrList() {
		// Works on a copy, so removing the key attributes never alters attrList itself; a null
		// attrList gives an empty list.
		List<BoAttributePo> list = attrList == null ? new ArrayList<BoAttributePo>() : new ArrayList<BoAttributePo>(attrList);
		// Each attribute needs a non-null code, or this throws NullPointerException. Example:
		// codes [id, parentId, name] with pk "id" and fk "parentId" leave [name]. A null pk or fk
		// removes nothing on that side.
		list.removeIf(attr -> attr.getCode().equals(pk) || attr.getCode().equals(fk));
		return list;
	}

}
