/*
 * Produces extra DELETE statements for child tables when business data is saved over an existing
 * main record. execute loads the main table for the definition's code and version and reads the
 * main key from the data. When that record already exists, it calls buildSubSqls, which walks the
 * child tables recursively and appends statements to one shared list.
 */
package com.lc.ibps.base.bo.strategy.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;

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
		BoDefPo boDef = dataObject.getBoDef();
		boTableRepository.setForUpdate();
		BoTablePo boTable = boTableRepository.getByDefCodeForCache(boDef.getCode(), boDef.getVersion());
		boTableRepository.removeForUpdate();
		if (boTable == null) {
			return sqls;
		}
		Object id = dataObject.getData().get(BoInstanceUtil.parsePkColumn(boTable));
		// New records get no SQL: an empty key, or a key not yet stored under save mode "table",
		// leaves the list empty.
		if (BeanUtils.isNotEmpty(id) && boInstanceRepository.hasData("table", id.toString(), boDef.getCode(), boDef.getVersion())) {
			buildSubSqls(sqls, boTable, dataObject.getData(), id.toString());
		}
		return sqls;
	}

	@SuppressWarnings("unchecked")
	private void buildSubSqls(List<String> sqls, BoTablePo table, Map<String, Object> row, String rowKey) {
		for (BoTablePo subTable : table.getSubTableList()) {
			Object subObject = row.get(subTable.getDefCode());
			String parentKey = rowKey;
			// When the child table is tied to a parent column other than the key, that column's
			// value, read by its attribute code, replaces the row key.
			if (BeanUtils.isNotEmpty(subTable.getFkRelColumn())) {
				parentKey = MapUtil.getString(row, subTable.getFkRelColumn().getAttrCode());
			}
			if (!row.containsKey(subTable.getDefCode()) || StringUtil.isBlank(parentKey)) {
				continue;
			}
			String pkCode = BoInstanceUtil.parsePkColumn(subTable);
			List<Map<String, Object>> subRows = new ArrayList<>();
			// Child data becomes a list: a List counts only for one-to-many, while a single Map
			// counts for either relation.
			if (BoRelation.ONE2MANY.getValue().equals(subTable.getRelation()) && subObject instanceof List) {
				subRows.addAll((List<Map<String, Object>>) subObject);
			} else if (subObject instanceof Map) {
				subRows.add((Map<String, Object>) subObject);
			}
			// Rows without a key are new, so they are left out of both the NOT IN list and the
			// recursion.
			subRows.removeIf(subRow -> BeanUtils.isEmpty(subRow.get(pkCode)));
			if (BoRelation.ONE2MANY.getValue().equals(subTable.getRelation())) {
				// Only the first foreign-key column and the first primary-key column are used.
				StringBuilder sql = new StringBuilder("DELETE FROM ").append(subTable.getName()).append(" WHERE ")
						.append(subTable.getForeignKey().get(0).getName()).append(" = ").append(quote(parentKey));
				// With no kept rows, the bare condition deletes every child of the parent. For
				// example, parent key 42 with kept ids a and b gives DELETE FROM t WHERE fk = '42'
				// AND id NOT IN ('a', 'b').
				if (!subRows.isEmpty()) {
					sql.append(" AND ").append(subTable.getPrimayKey().get(0).getName()).append(" NOT IN (")
							.append(subRows.stream().map(subRow -> quote(subRow.get(pkCode).toString())).collect(Collectors.joining(", "))).append(")");
				}
				sqls.add(sql.toString());
			}
			// Each kept row becomes the parent for the next level, keyed by its own primary key.
			for (Map<String, Object> subRow : subRows) {
				buildSubSqls(sqls, subTable, subRow, subRow.get(pkCode).toString());
			}
		}
	}

	/**
	 * MySQL文本常量：反斜杠和单引号加倍
	 */
	private String quote(String value) {
		// For example, O'Neil\x becomes 'O''Neil\\x'.
		return StringUtil.build("'", value.replace("\\", "\\\\").replace("'", "''"), "'");
	}

}
