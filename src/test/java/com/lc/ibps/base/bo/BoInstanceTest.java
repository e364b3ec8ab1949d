/*
 * Tests saving, reading and deleting business data for an order with a one-to-one address and a
 * one-to-many item list, stored in generated physical tables. BoInstaneHelper and
 * BoInstanceRepository only produce SQL; the test runs it itself and checks rows with
 * jdbcTemplate. It runs the raw child-table statements first, then the parameterised map through
 * MybatisTemplateProvider. The addr and item fields hold the codes from the latest defineOrder
 * call, so newOrder must come after it. The current user set in a test is cleared after each test.
 */
package com.lc.ibps.base.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.data.util.Pair;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import com.lc.ibps.base.bo.domain.BoInstance;
import com.lc.ibps.base.bo.helper.BoInstaneHelper;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.db.mybatis.MybatisTemplateProvider;
import com.lc.ibps.base.web.context.ContextUtil;

/**
 * <pre>
 * 描述：业务数据：保存、删除、读取的SQL与数据对象模型
 * </pre>
 */
public class BoInstanceTest extends BoTestSupport {

	@Resource
	private BoInstaneHelper boInstaneHelper;
	@Resource
	private BoInstanceRepository boInstanceRepository;
	@Resource
	private BoInstance boInstance;
	@Resource
	private MybatisTemplateProvider mybatisTemplateProvider;
	@Resource
	private PlatformTransactionManager transactionManager;

	/**
	 * Child codes set by defineOrder and read by newOrder and the assertions.
	 */
	private String addr;
	private String item;

	/**
	 * 订单：一对一地址、一对多明细，带公共字段
	 */
	private String defineOrder() {
		String code = code("ord");
		addr = code("addr");
		item = code("item");
		table("T_" + code);
		table("T_" + addr);
		table("T_" + item);
		// Besides name and amount, the attributes map onto the common columns that
		// saveDataObjectSql expects the save SQL to fill on its own.
		BoDefPo po = bo(code, attr("name", "name_", "varchar", 50), attr("amount", "amount_", "number", 10), attr("createBy", "CREATE_BY_", "varchar", 64),
				attr("createTime", "CREATE_TIME_", "date", null), attr("tenantId", "TENANT_ID_", "varchar", 64), attr("ip", "IP_", "varchar", 64),
				attr("dataStatus", "DATA_STATUS_", "varchar", 20), attr("deleted", "DELETED_", "varchar", 1), attr("version", "VERSION_", "int", 9));
		// A number attribute without precision becomes decimal(10,0), so this scale is what lets
		// 12.5 survive the round trip.
		po.getAttr("amount").setPrecision(2);
		po.getSubDefList().add(sub(addr, "onetoone", attr("city", "city_", "varchar", 50)));
		po.getSubDefList().add(sub(item, "onetomany", attr("title", "title_", "varchar", 50)));
		boDef.save(po);
		boDef.genBoTable(boDefRepository.getByCode(code));
		return code;
	}

	/**
	 * Builds an unsaved version 1 order model with one address map and two item maps keyed by the
	 * child codes; the HashMaps and ArrayList are mutable so later steps can edit them.
	 */
	private DataObjectModel newOrder(String code) {
		Map<String, Object> data = new HashMap<>();
		data.put("name", "A");
		data.put("amount", 12.5);
		data.put(addr, new HashMap<>(Map.of("city", "X")));
		List<Object> items = new ArrayList<>();
		items.add(new HashMap<>(Map.of("title", "a")));
		items.add(new HashMap<>(Map.of("title", "b")));
		data.put(item, items);
		return boInstanceRepository.getDataObjectModelByCode(code, 1, data);
	}

	/**
	 * 按调用方的方式执行：先执行子表SQL，再执行生成的SQL
	 */
	private void execute(Pair<List<String>, Pair<SqlMapVo, Map<String, List<Object[]>>>> sqls) {
		// The first element holds plain child-table statements; the inner map of the second holds
		// each parameterised statement with its list of parameter rows.
		sqls.getFirst().forEach(jdbcTemplate::execute);
		execute(sqls.getSecond().getSecond());
	}

	/**
	 * Runs each statement once per parameter array.
	 */
	private void execute(Map<String, List<Object[]>> sqls) {
		sqls.forEach((sql, list) -> list.forEach(params -> mybatisTemplateProvider.execute(sql, params)));
	}

	/**
	 * Table and column are concatenated into the SQL, so they come only from names built in the
	 * test.
	 */
	private int count(String table, String where, Object value) {
		return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE " + where + " = ?", Integer.class, value);
	}

	@AfterEach
	public void clearUser() {
		// Resets the user that saveDataObjectSql sets, so later tests run without one.
		ContextUtil.setCurrentUserId(null);
	}

	@Test
	public void saveDataObjectSql() {
		String code = defineOrder();
		ContextUtil.setCurrentUserId("u1");
		DataObjectModel model = newOrder(code);
		model.setOptIp("127.0.0.1");
		model.setDataStatus("draft");
		// For a new model the main statement is an insert, and building it puts the generated id
		// into the model data.
		Pair<List<String>, Pair<SqlMapVo, Map<String, List<Object[]>>>> sqls = boInstaneHelper.createSaveBoData2TableSql("table", model);
		assertTrue(sqls.getSecond().getFirst().getSql().startsWith("insert into T_" + code));
		execute(sqls);
		String id = (String) model.getData().get("id");
		Map<String, Object> row = jdbcTemplate.queryForMap("SELECT * FROM T_" + code + " WHERE id_ = ?", id);
		// Common columns are filled without being in the data: user from context, IP and status
		// from the model, DELETED_ N, VERSION_ 1 and a creation time.
		assertEquals("u1", row.get("CREATE_BY_"));
		assertEquals("127.0.0.1", row.get("IP_"));
		assertEquals("draft", row.get("DATA_STATUS_"));
		assertEquals("N", row.get("DELETED_"));
		assertEquals(1L, ((Number) row.get("VERSION_")).longValue());
		assertNotNull(row.get("CREATE_TIME_"));
		assertEquals(1, count("T_" + addr, "parent_id_", id));
		assertEquals(2, count("T_" + item, "parent_id_", id));

		// 修改：行已存在则生成更新，去掉的明细被删除
		DataObjectModel read = boInstanceRepository.getDataObjectModel("table", id, code, 1);
		read.getData().put("name", "B");
		((List<?>) read.get(item)).remove(1);
		// Operation mode add forces an insert even though the row exists; it is cleared before the
		// real save.
		read.setOperationMode("add");
		assertTrue(boInstaneHelper.createSaveBoData2TableSql("table", read).getSecond().getFirst().getSql().startsWith("insert"));
		read.setOperationMode(null);
		// 缓存关闭时主表语句也标为更新
		ReflectionTestUtils.setField(boInstance, "cacheOpen", false);
		try {
			sqls = boInstaneHelper.createSaveBoData2TableSql("table", read);
		} finally {
			ReflectionTestUtils.setField(boInstance, "cacheOpen", true);
		}
		// Exactly one raw child statement is produced here; after everything runs, VERSION_ rises
		// to 2 and one item row remains.
		assertEquals("upd", sqls.getSecond().getFirst().getOp());
		assertEquals(1, sqls.getFirst().size());
		execute(sqls);
		row = jdbcTemplate.queryForMap("SELECT * FROM T_" + code + " WHERE id_ = ?", id);
		assertEquals("B", row.get("name_"));
		assertEquals(2L, ((Number) row.get("VERSION_")).longValue());
		assertEquals(1, count("T_" + item, "parent_id_", id));
	}

	@Test
	public void readDataObject() {
		String code = defineOrder();
		DataObjectModel model = newOrder(code);
		execute(boInstaneHelper.createSaveBoData2TableSql("table", model));
		String id = (String) model.getData().get("id");

		DataObjectModel read = boInstanceRepository.getDataObjectModel("table", id, code, 1);
		assertEquals(id, read.getId());
		assertEquals("A", read.get("name"));
		// The value comes back as some Number type, so the check compares doubles.
		assertEquals(12.5, ((Number) read.get("amount")).doubleValue());
		// getString takes a dotted path of main code, child code and attribute code.
		assertEquals("X", read.getString(code + "." + addr + ".city"));
		assertEquals(2, ((List<?>) read.get(item)).size());
		// The overloads without a version, or with a trailing null, give the same data.
		assertEquals("A", boInstanceRepository.getDataObjectModel("table", id, code).get("name"));
		assertEquals("A", boInstanceRepository.getDataObjectModel("table", id, code, 1, null).get("name"));
		assertTrue(boInstanceRepository.hasData("table", id, code, 1));
		assertFalse(boInstanceRepository.hasData("table", "none", code, 1));

		// 缓存打开时，更新后不返回旧数据
		read.getData().put("name", "C");
		execute(boInstaneHelper.createSaveBoData2TableSql("table", read));
		assertEquals("C", boInstanceRepository.getDataObjectModel("table", id, code, 1).get("name"));

		// 同一事务中刚插入的对象再次保存时生成更新
		new TransactionTemplate(transactionManager).executeWithoutResult(status -> {
			DataObjectModel added = newOrder(code);
			execute(boInstaneHelper.createSaveBoData2TableSql("table", added));
			DataObjectModel again = boInstanceRepository.getDataObjectModel("table", (String) added.getData().get("id"), code, 1);
			assertEquals("upd", boInstaneHelper.createSaveBoData2TableSql("table", again).getSecond().getFirst().getOp());
			status.setRollbackOnly();
		});
	}

	@Test
	public void removeDataObjectSql() {
		String code = defineOrder();
		DataObjectModel first = newOrder(code), second = newOrder(code);
		execute(boInstaneHelper.createSaveBoData2TableSql("table", first));
		execute(boInstaneHelper.createSaveBoData2TableSql("table", second));
		String id = (String) first.getData().get("id"), id2 = (String) second.getData().get("id");

		assertTrue(boInstanceRepository.hasData("table", id, code, 1));
		// Removal by id deletes the main row and the rows in both child tables whose parent_id_ is
		// that id, and leaves the second order.
		execute(boInstaneHelper.createRemoveDataObjectSql("table", code, 1, new String[] { id }));
		assertFalse(boInstanceRepository.hasData("table", id, code, 1));
		assertEquals(0, count("T_" + code, "id_", id));
		assertEquals(0, count("T_" + item, "parent_id_", id));
		assertEquals(0, count("T_" + addr, "parent_id_", id));
		assertEquals(1, count("T_" + code, "id_", id2));

		// 仓库生成以?为占位符的SQL
		boInstanceRepository.createRemoveDataObjectSql("table", code, 1, new String[] { id2 })
				.forEach((sql, list) -> list.forEach(params -> jdbcTemplate.update(sql, params)));
		// The repository variant returns statements with ? placeholders, so they ran through
		// jdbcTemplate.update directly and removed the main and item rows.
		assertEquals(0, count("T_" + code, "id_", id2));
		assertEquals(0, count("T_" + item, "parent_id_", id2));

		// 逻辑删除：置DELETED_
		String flag = code("flag");
		table("T_" + flag);
		// A definition with a DELETED_ column allows logical removal: a new row starts at N, and
		// createRemoveDataObjectByLogicSql sets it to Y instead of deleting it.
		boDef.save(bo(flag, attr("name", "name_", "varchar", 10), attr("deleted", "DELETED_", "varchar", 1)));
		boDef.genBoTable(boDefRepository.getByCode(flag));
		DataObjectModel flagged = boInstanceRepository.getDataObjectModelByCode(flag, 1, Map.of("name", "f"));
		execute(boInstaneHelper.createSaveBoData2TableSql("table", flagged));
		String flagId = (String) flagged.getData().get("id");
		assertEquals("N", boInstanceRepository.getDataObjectModel("table", flagId, flag, 1).get("deleted"));
		execute(boInstaneHelper.createRemoveDataObjectByLogicSql("table", flag, 1, new String[] { flagId }, false));
		assertEquals("Y", boInstanceRepository.getDataObjectModel("table", flagId, flag, 1).get("deleted"));
	}

	/**
	 * 保存时删除明细：物理删除第一行及其各级下级，逻辑删除第三行及其下级，第二行和其下级不动
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void removeOneSubRowOnSave() {
		// it, sit and ssit form a three-level one-to-many chain under code, each level with a
		// DELETED_ column.
		String code = code("tree"), it = code("it"), sit = code("sit"), ssit = code("ssit");
		BoDefPo po = bo(code, attr("name", "name_", "varchar", 10)), parent = po;
		for (String name : new String[] { it, sit, ssit }) {
			BoDefPo sub = sub(name, "onetomany", attr("deleted", "DELETED_", "varchar", 1));
			parent.getSubDefList().add(sub);
			parent = sub;
			table("T_" + name);
		}
		// 第一层按上级的名称关联，第二层按第一层的编号，第三层按id
		po.getSubDefList().get(0).setFromAttr("name");
		po.getSubDefList().get(0).getAttrList().add(attr("no", "no_", "varchar", 10));
		po.getSubDefList().get(0).getSubDefList().get(0).setFromAttr("no");
		table("T_" + code);
		boDef.save(po);
		boDef.genBoTable(boDefRepository.getByCode(code));
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			// Three items, each with one sit row holding one ssit row, all starting with DELETED_
			// N.
			items.add(Map.of("no", "n" + i, "deleted", "N", sit, List.of(Map.of("deleted", "N", ssit, List.of(Map.of("deleted", "N"))))));
		}
		DataObjectModel model = boInstanceRepository.getDataObjectModelByCode(code, 1, Map.of("name", "t", it, items));
		execute(boInstaneHelper.createSaveBoData2TableSql("table", model));

		DataObjectModel read = boInstanceRepository.getDataObjectModel("table", (String) model.getData().get("id"), code, 1);
		List<Map<String, Object>> rows = (List<Map<String, Object>>) read.get(it);
		// The save reads _subDataSaveSign per row: del on the first item, del_logic on the third,
		// and nothing on the second.
		rows.get(0).put("_subDataSaveSign", "del");
		rows.get(2).put("_subDataSaveSign", "del_logic");
		execute(boInstaneHelper.createSaveBoData2TableSql("table", read));
		for (int i = 0; i < 3; i++) {
			Map<String, Object> row = rows.get(i), sitRow = ((List<Map<String, Object>>) row.get(sit)).get(0);
			String ssitId = (String) ((List<Map<String, Object>>) sitRow.get(ssit)).get(0).get("id");
			List<String> flags = new ArrayList<>();
			flags.addAll(jdbcTemplate.queryForList("SELECT DELETED_ FROM T_" + it + " WHERE id_ = ?", String.class, row.get("id")));
			flags.addAll(jdbcTemplate.queryForList("SELECT DELETED_ FROM T_" + sit + " WHERE id_ = ?", String.class, sitRow.get("id")));
			flags.addAll(jdbcTemplate.queryForList("SELECT DELETED_ FROM T_" + ssit + " WHERE id_ = ?", String.class, ssitId));
			// For i 0 the three queries find no rows, giving an empty list; for i 2 each level
			// returns Y, and for i 1 each returns N.
			assertEquals(i == 0 ? List.of() : Collections.nCopies(3, i == 2 ? "Y" : "N"), flags);
		}
	}

	@Test
	public void intPrimaryKeyTakesAutoIncrement() {
		String code = code("auto"), sub = code("autoitem");
		table("T_" + code);
		table("T_" + sub);
		BoDefPo po = bo(code, attr("name", "name_", "varchar", 10));
		// An int id makes the main table take auto-increment ids. Two successive saves then get
		// ids one apart, and the child rows carry the new id as parent_id_.
		po.getAttr("id").setDataType("int");
		po.getSubDefList().add(sub(sub, "onetomany", attr("title", "title_", "varchar", 10)));
		boDef.save(po);
		boDef.genBoTable(boDefRepository.getByCode(code));
		for (String name : new String[] { "n1", "n2" }) {
			List<Object> rows = new ArrayList<>(List.of(new HashMap<>(Map.of("title", "a")), new HashMap<>(Map.of("title", "b"))));
			execute(boInstaneHelper.createSaveBoData2TableSql("table", boInstanceRepository.getDataObjectModelByCode(code, 1, Map.of("name", name, sub, rows))));
		}
		// Ordering by name_ puts n1 before n2, matching the insert order.
		List<Long> ids = jdbcTemplate.queryForList("SELECT id_ FROM T_" + code + " ORDER BY name_", Long.class);
		assertEquals(ids.get(0) + 1, ids.get(1));
		assertEquals(2, count("T_" + sub, "parent_id_", ids.get(1).toString()));

		// 没有子表数据：主表行已插入，不再有SQL
		execute(boInstaneHelper.createSaveBoData2TableSql("table", boInstanceRepository.getDataObjectModelByCode(code, 1, Map.of("name", "n3"))));
		assertEquals(1, count("T_" + code, "name_", "n3"));
	}

	@Test
	public void readJsonInstance() {
		String code = code("json");
		boDef.save(bo(code, attr("name", "name_", "varchar", 10)));
		// Instance storage keeps the data as a JSON string in a BoInstancePo. Reading with type
		// instance parses it back, and hasData checks by the instance id.
		BoInstancePo po = new BoInstancePo();
		po.setDefId(boDefRepository.getByCode(code).getId());
		po.setData("{\"name\":\"j\"}");
		boInstance.create(po);
		assertEquals("j", boInstanceRepository.getDataObjectModel("instance", po.getId(), code).get("name"));
		assertEquals(po.getId(), boInstanceRepository.getDataObjectModel("instance", po.getId(), code, 1).getId());
		assertTrue(boInstanceRepository.hasData("instance", po.getId(), code, 1));
		assertFalse(boInstanceRepository.hasData("instance", "none", code, 1));
	}

	@Test
	public void buildDataObjectModels() {
		String code = defineOrder();
		DataObjectModel model = newOrder(code);
		assertEquals("A", model.get("name"));
		// Version 9 does not exist for this code, so building a model throws; an unknown code
		// instead returns null.
		assertThrows(BaseException.class, () -> boInstanceRepository.getDataObjectModelByCode(code, 9, null));
		assertNull(boInstanceRepository.getDataObjectModelByCode(code("none")));
		// Without data, the by-code builders return an empty model.
		assertTrue(boInstanceRepository.getDataObjectModelByCode(code).isEmpty());
		assertEquals("A", boInstanceRepository.getDataObjectModelByCode(code, Map.of("name", "A")).get("name"));
		assertTrue(boInstanceRepository.getDataObjectModelByCode(code, 1).isEmpty());

		BoDefPo boDefPo = boDefRepository.getByCode(code);
		// getDataObjectModelFromDefData parses a JSON string into a model, and
		// mergeDataObjectModel adds keys without dropping existing ones.
		DataObjectModel fromDef = boInstanceRepository.getDataObjectModelFromDefData(boDefPo, "{\"name\":\"D\"}", "order");
		assertEquals("D", fromDef.get("name"));
		boInstanceRepository.mergeDataObjectModel(fromDef, Map.of("amount", 3));
		assertEquals("D", fromDef.get("name"));
		assertEquals(3, fromDef.get("amount"));

		// The one-to-one child yields a single model, while the one-to-many child yields a list
		// whose models carry the child definition.
		assertEquals("X", boInstanceRepository.getDataObjectModel(model, addr).get("city"));
		List<DataObjectModel> items = boInstanceRepository.getDataObjectModels(model, item);
		assertEquals(2, items.size());
		assertEquals(item, items.get(0).getBoDef().getCode());
		// Index 1 is the item child because addr was added first in defineOrder;
		// putDataObjectModel appends to the list, taking it from 2 to 3.
		DataObjectModel added = boInstanceRepository.createSubDataObjectModel(boDefPo.getSubDefList().get(1), Map.of("title", "c"));
		boInstanceRepository.putDataObjectModel(model, item, added);
		assertEquals(3, ((List<?>) model.get(item)).size());

		// executeControlTransfer accepts a built model but throws on null.
		boInstanceRepository.executeControlTransfer(model);
		assertThrows(BaseException.class, () -> boInstanceRepository.executeControlTransfer(null));
	}

}
