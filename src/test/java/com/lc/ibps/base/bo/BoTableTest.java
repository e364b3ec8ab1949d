/*
 * Tests the physical tables behind business object definitions: creating, altering, registering
 * existing tables, deletion guards, and the table lookups and cache. Column details are read from
 * MySQL's information_schema. build saves a main object with a one-to-many child and generates
 * both tables, so later steps alter or drop real tables. The property names T_DATASET_REF as a
 * dataset reference table, which deletePhysicalTables expects to refuse physical deletion.
 */
package com.lc.ibps.base.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.TestPropertySource;

import com.lc.ibps.base.bo.domain.BoTable;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.repository.BoColumnRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.core.exception.BaseException;

/**
 * <pre>
 * 描述：物理表：建表、改表、外部表、删除、查询
 * </pre>
 */
@TestPropertySource(properties = "dataset.ref.tables=T_DATASET_REF")
public class BoTableTest extends BoTestSupport {

	@Resource
	private BoTable boTable;
	@Resource
	private BoTableRepository boTableRepository;
	@Resource
	private BoColumnRepository boColumnRepository;

	/**
	 * 建立带一对多子对象的业务对象及其表
	 */
	private BoDefPo build(String code, String itemCode) {
		table("T_" + code);
		table("T_" + itemCode);
		BoDefPo po = bo(code, attr("name", "name_", "varchar", 20), attr("amount", "amount_", "number", 10));
		po.getSubDefList().add(sub(itemCode, "onetomany", attr("title", "title_", "varchar", 50)));
		boDef.save(po);
		boDef.genBoTable(boDefRepository.getByCode(code));
		return boDefRepository.getByCode(code);
	}

	/**
	 * Reads one column's type, nullability, key and comment in the current schema; queryForMap
	 * throws if the column is absent.
	 */
	private Map<String, Object> column(String table, String column) {
		return jdbcTemplate.queryForMap("SELECT COLUMN_TYPE, IS_NULLABLE, COLUMN_KEY, COLUMN_COMMENT FROM information_schema.COLUMNS "
				+ "WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND COLUMN_NAME = ?", table, column);
	}

	@Test
	public void buildPhysicalTables() {
		String code = code("tbl"), itemCode = code("tblitem");
		BoDefPo po = build(code, itemCode);
		assertEquals("Y", po.getIsCreateTable());
		// id_ is the primary key, varchar keeps its length, number without precision becomes
		// decimal(10,0), and the child's parent_id_ is NOT NULL.
		assertEquals("PRI", column("T_" + code, "id_").get("COLUMN_KEY"));
		assertEquals("varchar(20)", column("T_" + code, "name_").get("COLUMN_TYPE"));
		assertEquals("decimal(10,0)", column("T_" + code, "amount_").get("COLUMN_TYPE"));
		assertEquals("NO", column("T_" + itemCode, "parent_id_").get("IS_NULLABLE"));
		// Three column records for the main table, although only name and amount were given.
		assertEquals(3, boColumnRepository.findByTableId(boTableRepository.getByDefCode(code, 1).getId()).size());

		// 增加属性、加长字段则改表
		po.getAttrList().add(attr("memo", "memo_", "varchar", 30));
		po.getAttr("name").setAttrLength(40);
		po.getSubDefList().get(0).getAttr("title").setAttrLength(80);
		boDef.save(po);
		assertEquals("varchar(80)", column("T_" + itemCode, "title_").get("COLUMN_TYPE"));
		assertEquals("varchar(40)", column("T_" + code, "name_").get("COLUMN_TYPE"));
		assertEquals("varchar(30)", column("T_" + code, "memo_").get("COLUMN_TYPE"));
		// Column comments carry the attribute name, and one save alters both main and child
		// tables.
		assertEquals("name", column("T_" + code, "name_").get("COLUMN_COMMENT"));

		// 已建表的子对象下新增的下级也标为已建表
		String partCode = code("tblpart");
		table("T_" + partCode);
		po.getSubDefList().get(0).getSubDefList().add(sub(partCode, "onetomany"));
		boDef.save(po);
		// The save alone creates the new level's table; no genBoTable call is needed.
		assertTrue(tableExists("T_" + partCode));
		assertEquals("Y", boDefRepository.getByCode(partCode).getIsCreateTable());

		// 按子对象重建上级的表
		String itemId = po.getSubDefList().get(0).getId();
		jdbcTemplate.execute("DROP TABLE T_" + itemCode);
		// Only the child id is passed, and the dropped child table comes back.
		boDef.keepRelation(new String[] { itemId });
		assertTrue(tableExists("T_" + itemCode));

		// 同步：表的字段记录跟随定义
		BoDefPo synced = boDefRepository.getByCode(code);
		synced.getAttrList().add(attr("extra", "extra_", "varchar", 10));
		// saveBoAttribute stores the new attribute, and sync then adds the matching column record.
		boDef.saveBoAttribute(synced);
		boTable.sync(synced);
		assertTrue(boColumnRepository.findByTableId(boTableRepository.getByDefCode(code).getId()).stream().anyMatch(c -> "extra_".equals(c.getName())));

		// 缩短长度、改类型均拒绝
		BoDefPo shorter = boDefRepository.getByCode(code);
		// Shrinking name to 10 is refused. The next case restores 40 so that only the date type
		// change triggers the refusal, and memo_ stays varchar(30).
		shorter.getAttr("name").setAttrLength(10);
		assertThrows(BaseException.class, () -> boDef.save(shorter));
		BoDefPo otherType = boDefRepository.getByCode(code);
		otherType.getAttr("name").setAttrLength(40);
		otherType.getAttr("memo").setDataType("date");
		assertThrows(BaseException.class, () -> boDef.save(otherType));
		assertEquals("varchar(30)", column("T_" + code, "memo_").get("COLUMN_TYPE"));
	}

	@Test
	public void boOverExistingTable() {
		String name = table("ext_" + code("t"));
		// The table is created by hand with name_ at 50, while the definition says 80.
		jdbcTemplate.execute("CREATE TABLE " + name + " (id_ VARCHAR(64) PRIMARY KEY, name_ VARCHAR(50)) COMMENT 'kept'");
		String code = code("ext");
		BoDefPo po = bo(code, attr("name", "name_", "varchar", 80));
		// Type out with a table name registers the existing table: it is marked external, gets two
		// column records, and its DDL is left alone.
		po.setBoType("out");
		po.setTblName(name);
		boDef.save(po);
		BoTablePo table = boTableRepository.getByDefCode(code);
		assertEquals(name, table.getName());
		assertEquals("Y", table.getIsExternal());
		assertEquals(2, table.getBoColumnList().size());
		// 未执行DDL
		assertEquals("varchar(50)", column(name, "name_").get("COLUMN_TYPE"));
		// Physical deletion of an external table is refused.
		assertThrows(BaseException.class, () -> boTable.deletePhysicalTable(table.getId()));

		// 只记录元数据
		String other = code("meta");
		boDef.save(bo(other, attr("name", "name_", "varchar", 10)));
		// convertBoTable followed by saveFromDB records table metadata only; the name follows T_
		// plus the code, but no table is created.
		BoTablePo meta = boTableRepository.convertBoTable(boDefRepository.getByCode(other));
		boTable.saveFromDB(meta);
		assertEquals("T_" + other, boTableRepository.getById(meta.getId()).getName());
		assertFalse(tableExists("T_" + other));
	}

	@Test
	public void deletePhysicalTables() {
		String code = code("drop"), itemCode = code("dropitem");
		BoDefPo po = build(code, itemCode);
		// 物理表已删除时仍删除定义
		boTable.deletePhysicalTable(boTableRepository.getByDefCode(code).getId());
		boDef.deleteByIds("all", true, po.getId());
		assertFalse(tableExists("T_" + code));
		// The child is deleted separately by its own id, which drops its table too.
		boDef.deleteByIds("all", true, po.getSubDefList().get(0).getId());
		assertFalse(tableExists("T_" + itemCode));
		assertNull(boDefRepository.getByCode(code));
		assertNull(boTableRepository.getByDefCodeWithOutColumn(code));

		// A name starting with IBPS_ and the configured dataset reference table both refuse
		// physical deletion; the plain delete then removes only the record.
		for (String name : new String[] { "IBPS_" + code, "T_DATASET_REF" }) {
			BoTablePo sys = new BoTablePo();
			sys.setName(name);
			sys.setIsExternal("N");
			boTable.create(sys);
			assertThrows(BaseException.class, () -> boTable.deleteWithPhysicalTable(sys.getId()));
			assertNotNull(boTableRepository.getById(sys.getId()));
			boTable.delete(sys.getId());
		}
	}

	@Test
	public void lookUpTables() {
		String code = code("look"), itemCode = code("lookitem");
		build(code, itemCode);
		BoTablePo table = boTableRepository.getByDefCode(code, 1);
		assertEquals("T_" + code, table.getName());
		// The child table carries its relation, the fk column parent_id_ and the foreign key
		// attribute parentId.
		assertEquals(1, table.getSubTableList().size());
		BoTablePo item = table.getSubTableList().get(0);
		assertEquals("onetomany", item.getRelation());
		assertEquals("parent_id_", item.getFkColumn());
		assertEquals("parentId", item.getForeignKey().get(0).getAttrCode());
		assertEquals("name", table.getColumn("name_").getAttrCode());
		assertEquals(table.getId(), boTableRepository.getById(table.getId()).getId());
		assertEquals(1, boTableRepository.getByDefCode(code).getSubTableList().size());
		assertNull(boTableRepository.getByDefCodeWithOutColumn(code).getBoColumnList());
		assertEquals("T_" + code, boTableRepository.getTableName(boDefRepository.getByCode(code)));
		// findByMainBodef lists the main object's table but not the child's.
		assertTrue(boTableRepository.findByMainBodef().stream().anyMatch(t -> table.getId().equals(t.getId())));
		assertFalse(boTableRepository.findByMainBodef().stream().anyMatch(t -> item.getId().equals(t.getId())));

		// Between setSkipCascade and removeSkipCasade, lookups return no sub tables; the flag must
		// be removed so later lookups cascade again.
		boTableRepository.setSkipCascade();
		assertTrue(boTableRepository.getById(table.getId()).getSubTableList().isEmpty());
		assertTrue(boTableRepository.getByDefCodeForCache(code, 1).getSubTableList().isEmpty());
		boTableRepository.removeSkipCasade();

		// 缓存：改表后清理，再取得新字段
		assertEquals(3, boTableRepository.getByDefCodeForCache(code, 1).getBoColumnList().size());
		BoDefPo po = boDefRepository.getByCode(code);
		po.getAttrList().add(attr("memo", "memo_", "varchar", 30));
		boDef.save(po);
		List<?> columns = boTableRepository.getByDefCodeForCache(code, 1).getBoColumnList();
		assertEquals(4, columns.size());
		boTableRepository.cleanCache(code, 1);
		assertEquals(4, boTableRepository.getByDefCodeForCache(code, 1).getBoColumnList().size());

		BoAttributePo attr = po.getAttr("memo");
		// convertBoTable maps the attribute's field name to the column name.
		assertEquals("memo_", boTableRepository.convertBoTable(po).getColumn(attr.getFieldName()).getName());
	}

}
