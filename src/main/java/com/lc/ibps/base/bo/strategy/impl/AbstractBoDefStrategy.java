/*
 * Converts a definition tree to text and back with a Jackson mapper supplied by the subclass, so
 * XML and JSON share one setup. Writing drops the derived attribute fields. Parsing then walks the
 * sub-definition tree to restore each sub-definition's link to its parent's attribute.
 */
package com.lc.ibps.base.bo.strategy.impl;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.strategy.BoDefStrategy;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;

/**
 * <pre>
 * 描述：业务对象定义与文本互转的公共映射，XML与JSON共用，由子类提供ObjectMapper
 * </pre>
 */
public abstract class AbstractBoDefStrategy implements BoDefStrategy {

	private final ObjectMapper mapper;
	private final DataFormat dataFormat;

	protected AbstractBoDefStrategy(ObjectMapper mapper, DataFormat dataFormat) {
		this.mapper = mapper;
		this.dataFormat = dataFormat;
		// The passed mapper is changed here: unknown properties are ignored on read, and null
		// fields are left out on write.
		mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		mapper.addMixIn(BoDefPo.class, BoDefMixIn.class);
	}

	@Override
	public String load(BoDefPo boDef) {
		if (boDef == null) {
			return null;
		}
		try {
			return mapper.writeValueAsString(boDef);
		} catch (JsonProcessingException e) {
			// Write failures surface as an unchecked IllegalStateException.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	@Override
	public BoDefPo parse(String str) {
		if (BeanUtils.isEmpty(str)) {
			return null;
		}
		BoDefPo boDef = null;
		try {
			boDef = mapper.readValue(str, BoDefPo.class);
		} catch (JsonProcessingException e) {
			// Unreadable text becomes a BaseException whose code comes from the format-error state
			// and whose message is filled in with the data format's value.
			throw new BaseException(StateEnum.ERROR_FORM_BO_DATA_FORMAT.getCode(),
					String.format(StateEnum.ERROR_FORM_BO_DATA_FORMAT.getText(), dataFormat.value()), e, dataFormat.value());
		}
		// Must run after reading, because fkRelAttribute is never written.
		setFkRelAttribute(boDef);
		return boDef;
	}

	/**
	 * 外键关联的父对象属性不写出，解析后按fromAttr从父对象取回
	 */
	private void setFkRelAttribute(BoDefPo parent) {
		List<BoDefPo> subList = parent.getSubDefList();
		for (BoDefPo sub : subList) {
			// Looks up the parent's attribute named by the sub-definition's fromAttr, then
			// recurses so every level is linked to its own parent.
			sub.setFkRelAttribute(parent.getAttr(sub.getFromAttr()));
			setFkRelAttribute(sub);
		}
	}

	/**
	 * 不写出派生的属性（主键、外键、普通属性列表）与父对象属性的副本
	 */
	@JsonIgnoreProperties({ "pkAttr", "fkAttr", "commonAttrList", "fkRelAttribute" })
	private abstract static class BoDefMixIn {
	}

}
