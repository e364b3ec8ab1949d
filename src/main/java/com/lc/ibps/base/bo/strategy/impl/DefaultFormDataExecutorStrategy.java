package com.lc.ibps.base.bo.strategy.impl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

import com.lc.ibps.api.bo.constants.BoRelation;
import com.lc.ibps.base.bo.helper.util.BoInstanceUtil;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.bo.strategy.FormDataExecutorStrategy;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.framework.table.model.Column;

/**
 * <pre>
 * 描述：子表SQL生成策略
 * 主数据已存在时，删除一对多子表中数据里已不存在的行：
 * DELETE FROM 子表 WHERE 外键 = '父键值' AND 主键 NOT IN ('id1', 'id2')
 * 父键值为父行主键值，子表设置了关联字段时为父行该字段的值。
 * 数据中没有某子对象的键时不处理该子表；逐层处理仍保留的子行的下级子表。
 * </pre>
 */
@Component
public class DefaultFormDataExecutorStrategy implements FormDataExecutorStrategy {

	@Resource
	@Lazy
	private BoInstanceRepository boInstanceRepository;

	@Resource
	@Lazy
	private BoTableRepository boTableRepository;

	@Override
	public List<String> execute(DataObjectModel dataObject) {
		List<String> sqls = new ArrayList<String>();
		if (dataObject == null || dataObject.getBoDef() == null) {
			return sqls;
		}
		BoDefPo boDef = dataObject.getBoDef();

		BoTablePo boTable;
		boTableRepository.setForUpdate();
		try {
			boTable = boTableRepository.getByDefCodeForCache(boDef.getCode(), boDef.getVersion());
		} finally {
			boTableRepository.removeForUpdate();
		}
		if (boTable == null || BeanUtils.isEmpty(boTable.getSubTableList())) {
			return sqls;
		}

		Map<String, Object> data = dataObject.getData();
		Object id = data.get(BoInstanceUtil.parsePkColumn(boTable));
		if (BeanUtils.isEmpty(id)) {
			return sqls;
		}
		if (!boInstanceRepository.hasData("table", id.toString(), boDef.getCode(), boDef.getVersion())) {
			return sqls;
		}

		boolean escapeBackslash = isBackslashEscaping(boTable);
		buildSubSqls(sqls, boTable, data, id.toString(), escapeBackslash);
		return sqls;
	}

	@SuppressWarnings("unchecked")
	private void buildSubSqls(List<String> sqls, BoTablePo table, Map<String, Object> row, String rowKey, boolean escapeBackslash) {
		if (BeanUtils.isEmpty(table.getSubTableList())) {
			return;
		}
		for (BoTablePo subTable : table.getSubTableList()) {
			if (subTable == null || !row.containsKey(subTable.getDefCode())) {
				continue;
			}
			String parentKey = rowKey;
			if (BeanUtils.isNotEmpty(subTable.getFkRelColumn())) {
				Object value = row.get(subTable.getFkRelColumn().getAttrCode());
				parentKey = BeanUtils.isEmpty(value) ? null : value.toString();
			}
			List<Column> pks = subTable.getPrimayKey();
			String fkColumn = getFkColumn(subTable);
			if (StringUtil.isBlank(parentKey) || BeanUtils.isEmpty(pks) || StringUtil.isBlank(fkColumn)) {
				continue;
			}
			String pkCode = BoInstanceUtil.parsePkColumn(subTable);
			Object subObject = row.get(subTable.getDefCode());

			if (BoRelation.ONE2MANY.getValue().equals(subTable.getRelation())) {
				List<Map<String, Object>> subRows = new ArrayList<Map<String, Object>>();
				if (subObject instanceof List) {
					for (Object item : (List<Object>) subObject) {
						if (item instanceof Map) {
							subRows.add((Map<String, Object>) item);
						}
					}
				}
				Set<String> heldIds = new LinkedHashSet<String>();
				for (Map<String, Object> subRow : subRows) {
					Object subId = subRow.get(pkCode);
					if (BeanUtils.isNotEmpty(subId)) {
						heldIds.add(subId.toString());
					}
				}
				sqls.add(buildDeleteSql(subTable.getName(), fkColumn, parentKey, pks.get(0).getName(), heldIds, escapeBackslash));
				for (Map<String, Object> subRow : subRows) {
					Object subId = subRow.get(pkCode);
					if (BeanUtils.isNotEmpty(subId)) {
						buildSubSqls(sqls, subTable, subRow, subId.toString(), escapeBackslash);
					}
				}
			} else if (BoRelation.ONE2ONE.getValue().equals(subTable.getRelation()) && subObject instanceof Map) {
				Map<String, Object> subRow = (Map<String, Object>) subObject;
				Object subId = subRow.get(pkCode);
				if (BeanUtils.isNotEmpty(subId)) {
					buildSubSqls(sqls, subTable, subRow, subId.toString(), escapeBackslash);
				}
			}
		}
	}

	private String buildDeleteSql(String tableName, String fkColumn, String parentKey, String pkColumn, Set<String> heldIds, boolean escapeBackslash) {
		StringBuilder sql = new StringBuilder("DELETE FROM ").append(tableName)
				.append(" WHERE ").append(fkColumn).append(" = ").append(quote(parentKey, escapeBackslash));
		if (!heldIds.isEmpty()) {
			sql.append(" AND ").append(pkColumn).append(" NOT IN (");
			boolean first = true;
			for (String heldId : heldIds) {
				if (!first) {
					sql.append(", ");
				}
				sql.append(quote(heldId, escapeBackslash));
				first = false;
			}
			sql.append(")");
		}
		return sql.toString();
	}

	/**
	 * 外键字段名：标记为外键的字段，无则取表的外键字段设置
	 */
	private String getFkColumn(BoTablePo subTable) {
		List<Column> fks = subTable.getForeignKey();
		if (BeanUtils.isNotEmpty(fks)) {
			return fks.get(0).getName();
		}
		return subTable.getFkColumn();
	}

	/**
	 * 文本常量：单引号加倍；MySQL/MariaDB 下反斜杠也是转义符，一并加倍
	 */
	private String quote(String value, boolean escapeBackslash) {
		String escaped = value;
		if (escapeBackslash) {
			escaped = escaped.replace("\\", "\\\\");
		}
		return StringUtil.build("'", escaped.replace("'", "''"), "'");
	}

	private boolean isBackslashEscaping(BoTablePo boTable) {
		String dbType = DbUtil.getDBtypeByAliases(boTable.getDsAlias());
		return "mysql".equalsIgnoreCase(dbType) || "mariadb".equalsIgnoreCase(dbType);
	}

}
