package com.lc.ibps.base.bo.helper.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.table.model.Column;

/**
 * <pre>
 * 描述：业务数据与业务表之间的工具
 * </pre>
 */
public class BoInstanceUtil {

	private static final String DEFAULT_PK = "id";

	private BoInstanceUtil() {
	}

	/**
	 * 去掉业务表中已不对应定义属性的字段（主键与外键保留），并按同编码的子对象定义处理子表。
	 * 定义未加载属性（属性列表为null）时不处理该表的字段。
	 */
	public static void filterTableColumn(BoTablePo boTable, BoDefPo boDef) {
		if (boTable == null || boDef == null) {
			return;
		}
		List<BoColumnPo> columns = boTable.getBoColumnList();
		List<BoAttributePo> attrs = boDef.getAttrList();
		if (columns != null && attrs != null) {
			Set<String> attrCodes = new HashSet<String>();
			for (BoAttributePo attr : attrs) {
				if (attr != null && attr.getCode() != null) {
					attrCodes.add(attr.getCode());
				}
			}
			List<BoColumnPo> kept = new ArrayList<BoColumnPo>();
			for (BoColumnPo column : columns) {
				if (column == null) {
					continue;
				}
				if ("Y".equalsIgnoreCase(column.getIsPk()) || isForeignKey(boTable, column) || attrCodes.contains(column.getAttrCode())) {
					kept.add(column);
				}
			}
			boTable.setBoColumnList(kept);
		}
		if (boTable.getSubTableList() == null) {
			return;
		}
		for (BoTablePo subTable : boTable.getSubTableList()) {
			if (subTable != null) {
				filterTableColumn(subTable, getSubDef(boDef, subTable.getDefCode()));
			}
		}
	}

	/**
	 * 主键字段对应的属性编码，无主键时为“id”
	 */
	public static String parsePkColumn(BoTablePo boTable) {
		List<Column> pks = boTable.getPrimayKey();
		if (pks == null || pks.isEmpty() || StringUtil.isBlank(pks.get(0).getAttrCode())) {
			return DEFAULT_PK;
		}
		return pks.get(0).getAttrCode();
	}

	private static boolean isForeignKey(BoTablePo boTable, BoColumnPo column) {
		if ("Y".equalsIgnoreCase(column.getIsFk())) {
			return true;
		}
		String fkColumn = boTable.getFkColumn();
		return StringUtil.isNotBlank(fkColumn) && fkColumn.equalsIgnoreCase(column.getName());
	}

	private static BoDefPo getSubDef(BoDefPo boDef, String code) {
		if (code == null || boDef.getSubDefList() == null) {
			return null;
		}
		for (BoDefPo subDef : boDef.getSubDefList()) {
			if (subDef != null && code.equals(subDef.getCode())) {
				return subDef;
			}
		}
		return null;
	}

}
