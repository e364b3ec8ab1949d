/*
 * Utilities that align a business table tree with its business object definition, and find the
 * attribute code that holds a table's primary key.
 */
package com.lc.ibps.base.bo.helper.util;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.table.model.Column;

/**
 * <pre>
 * 描述：业务数据与业务表之间的工具
 * </pre>
 */
public class BoInstanceUtil {

	private BoInstanceUtil() {
	}

	/**
	 * 去掉业务表中已不对应定义属性的字段（主键与外键保留），并按同编码的子对象定义处理子表；定义未加载属性时不处理
	 */
	public static void filterTableColumn(BoTablePo boTable, BoDefPo boDef) {
		if (boDef == null || boDef.getAttrList() == null) {
			return;
		}
		Set<String> attrCodes = boDef.getAttrList().stream().map(BoAttributePo::getCode).collect(Collectors.toSet());
		// A column is kept when it is a primary key (isPk "Y"), when it is the foreign key column
		// matched ignoring case, or when its attribute code still exists in the definition. For
		// example, with attributes {name}, a column mapped to attribute age is removed. The list
		// is changed in place.
		boTable.getBoColumnList().removeIf(column -> !"Y".equals(column.getIsPk()) && !column.getName().equalsIgnoreCase(boTable.getFkColumn())
				&& !attrCodes.contains(column.getAttrCode()));
		for (BoTablePo subTable : boTable.getSubTableList()) {
			// Each sub-table is paired with the first sub-definition of the same code. With no
			// match, null is passed and that sub-table is left unchanged.
			filterTableColumn(subTable, boDef.getSubDefList().stream().filter(sub -> sub.getCode().equals(subTable.getDefCode())).findFirst().orElse(null));
		}
	}

	/**
	 * 主键字段对应的属性编码，无主键时为“id”
	 */
	public static String parsePkColumn(BoTablePo boTable) {
		List<Column> pks = boTable.getPrimayKey();
		// Only the first primary key column counts; an empty key list or an empty attribute code
		// on it falls back to "id".
		return BeanUtils.isEmpty(pks) || BeanUtils.isEmpty(pks.get(0).getAttrCode()) ? "id" : pks.get(0).getAttrCode();
	}

}
