/*
 * Persistent description of one attribute of a business-object definition: its code, name, data
 * type, size, format, default value, nullability and index flags, and sort number. The defId field
 * links it to a BoDefPo. That class looks attributes up by exact code and leaves out the
 * attributes named by its pk and fk codes in getCommonAttrList. The fieldName member is carried
 * alongside so the attribute can be mapped to a table column.
 */
package com.lc.ibps.base.bo.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：业务对象属性持久化对象
 * </pre>
 */
public class BoAttributePo extends AbstractPo<String> {

	private static final long serialVersionUID = 6902783184803760441L;

	/** 业务对象定义ID */
	protected String defId;
	/** 属性编码 */
	protected String code;
	/** 属性名称 */
	protected String name;
	/** 描述 */
	protected String desc;
	/** 数据类型：varchar、number、int、date、clob…… */
	protected String dataType;
	/** 长度 */
	protected Integer attrLength;
	/** 精度 */
	protected Integer precision;
	/** 格式 */
	protected String format;
	/** 默认值 */
	protected String defValue;
	/** 是否允许为空（Y/N） */
	protected String isNull;
	/** 是否索引（Y/N） */
	protected String isIndex;
	/** 排序号 */
	protected Integer sn;

	/** 字段名（不持久化，保存在属性字段映射表中） */
	protected String fieldName;

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	/**
	 * BoDefPo.getAttr matches this code case-sensitively. BoDefPo.getCommonAttrList calls getCode
	 * on every attribute, so the code must not be null there.
	 */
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

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	/**
	 * Length and precision are Integer, so null means unset rather than zero.
	 */
	public Integer getAttrLength() {
		return attrLength;
	}

	public void setAttrLength(Integer attrLength) {
		this.attrLength = attrLength;
	}

	public Integer getPrecision() {
		return precision;
	}

	public void setPrecision(Integer precision) {
		this.precision = precision;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getDefValue() {
		return defValue;
	}

	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}

	public String getIsNull() {
		return isNull;
	}

	public void setIsNull(String isNull) {
		this.isNull = isNull;
	}

	public String getIsIndex() {
		return isIndex;
	}

	public void setIsIndex(String isIndex) {
		this.isIndex = isIndex;
	}

	public Integer getSn() {
		return sn;
	}

	public void setSn(Integer sn) {
		this.sn = sn;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

}
