/*
 * Builds an order main table with one child item table by hand, as BoTablePo and BoColumnPo
 * objects, so no definition or database table is needed. It then checks the SQL and parameters
 * genSqlMap produces. The checks cover inserts with the foreign key filled, update SQL in
 * named-parameter mode, and three inputs the handler must reject. data gives the nested input map
 * that genSqlMap reads and writes back into.
 */
package com.lc.ibps.base.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import com.lc.ibps.base.bo.handler.PhysicalTableDataHandler;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.core.exception.BaseException;

/**
 * <pre>
 * 描述：手工构造的主表和子表上生成保存SQL的规则
 * </pre>
 */
public class PhysicalTableDataHandlerTest extends BoTestSupport {

	@Resource
	private PhysicalTableDataHandler physicalTableDataHandler;

	private static BoColumnPo column(String name, String attrCode, String isPk, String isFk) {
		BoColumnPo column = new BoColumnPo();
		column.setName(name);
		column.setAttrCode(attrCode);
		// Every column is varchar; only the Y/N primary-key and foreign-key flags differ.
		column.setColumnType("varchar");
		column.setIsPk(isPk);
		column.setIsFk(isFk);
		return column;
	}

	private static BoTablePo table(String code, String relation, BoColumnPo... columns) {
		BoTablePo table = new BoTablePo();
		table.setId("table-" + code);
		// The physical name is "T_" plus the code, so "ord" gives T_ord, as the expected insert
		// SQL shows.
		table.setName("T_" + code);
		table.setDefCode(code);
		table.setRelation(relation);
		table.setBoColumnList(new ArrayList<>(List.of(columns)));
		return table;
	}

	private BoTablePo order(String itemRelation) {
		BoTablePo main = table("ord", null, column("ID_", "id", "Y", "N"), column("NAME_", "name", "N", "N"), column("CREATE_BY_", "createBy", "N", "N"),
				column("TENANT_ID_", "tenantId", "N", "N"));
		BoTablePo item = table("item", itemRelation, column("ID_", "id", "Y", "N"), column("PARENT_ID_", "parentId", "N", "Y"));
		item.setFkColumn("PARENT_ID_");
		// The child's PARENT_ID_ is tied to the main table's ID_ column; the second block of the
		// test clears this link.
		item.setFkRelColumn(main.getColumn("ID_"));
		main.addSubTable(item);
		return main;
	}

	private static Map<String, Object> data(Object items) {
		// The maps are mutable HashMaps because genSqlMap writes the generated main id back into
		// the inner map. The outer key is the main table's definition code.
		Map<String, Object> data = new HashMap<>(Map.of("name", "A", "item", items));
		return new HashMap<>(Map.of("ord", data));
	}

	@Test
	public void saveSqlRules() {
		// The userId and tenantId here become the CREATE_BY_ and TENANT_ID_ values, since the
		// input data carries neither.
		Map<String, Object> ext = Map.of("userId", "u1", "tenantId", "t1");
		// An empty id on the child row.
		Map<String, Object> data = data(List.of(new HashMap<>(Map.of("id", ""))));
		List<SqlMapVo> sqls = physicalTableDataHandler.genSqlMap(order("onetomany"), data, "add", ext);
		// One SQL for each table: the main insert, then the child insert.
		assertEquals(2, sqls.size());
		assertEquals("insert into T_ord(ID_,NAME_,CREATE_BY_,TENANT_ID_) values(?,?,?,?) ", sqls.get(0).getSql());
		Object[] main = sqls.get(0).getParams().get(0);
		assertTrue(sqls.get(0).isMain());
		assertEquals(List.of("A", "u1", "t1"), List.of(main[1], main[2], main[3]));
		// The id generated for the main row is written back into the caller's data.
		assertEquals(main[0], ((Map<?, ?>) data.get("ord")).get("id"));
		Object[] item = sqls.get(1).getParams().get(0);
		// Index 1 is PARENT_ID_, which gets the main row's new id.
		assertEquals(main[0], item[1]);
		// 子表未指明关联字段时，外键取主表数据的主键
		BoTablePo noRel = order("onetomany");
		noRel.getSubTableList().get(0).setFkRelColumn(null);
		sqls = physicalTableDataHandler.genSqlMap(noRel, data(List.of(new HashMap<>(Map.of("id", "")))), "add", ext);
		// Without fkRelColumn the child's foreign key still gets the main row's id.
		assertEquals(sqls.get(0).getParams().get(0)[0], sqls.get(1).getParams().get(0)[1]);

		// Switches placeholders from '?' to #{pN}; the finally block turns this off again, so the
		// later calls get '?' SQL again.
		physicalTableDataHandler.setMybatisNamedParamter();
		try {
			// The same data is reused, and its main map already holds the id written back by the
			// first add.
			List<SqlMapVo> upd = physicalTableDataHandler.genSqlMap(order("onetomany"), data, "upd", ext);
			assertTrue(upd.get(0).getSql().startsWith("update T_ord set NAME_=#{p0}"));
			// CREATE_BY_ is left out of the update's set list, and ID_ becomes the last parameter,
			// p2, in the where clause.
			assertTrue(upd.get(0).getSql().endsWith("set NAME_=#{p0},TENANT_ID_=#{p1} WHERE 1 = 1  and ID_=#{p2}"));
		} finally {
			physicalTableDataHandler.removeMybatisNamedParamter();
		}

		// 一对一给了列表、一对多给了单个对象均拒绝；没有DELETED_时不能逻辑删除
		assertThrows(BaseException.class, () -> physicalTableDataHandler.genSqlMap(order("onetoone"), data(List.of(Map.of())), "add", ext));
		assertThrows(BaseException.class, () -> physicalTableDataHandler.genSqlMap(order("onetomany"), data(Map.of("id", "1")), "add", ext));
		assertThrows(BaseException.class, () -> physicalTableDataHandler.genSqlMap(order("onetomany"), data, "del_logic", ext));
	}

}
