/*
 * Tests the tenant-mode business-object path, with tenancy, JdbcTemplate SQL and lower-case table
 * names switched on by the property source. Each test puts tenant values into TenantContext. It
 * then saves a definition, generates or points at a physical table, and runs the helper-built SQL
 * through execute. Results are read back through the repository. clearTenant empties the context
 * after each test, and the table names registered through table are dropped after each test.
 */
package com.lc.ibps.base.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.data.util.Pair;
import org.springframework.test.context.TestPropertySource;

import com.lc.ibps.base.bo.helper.BoInstaneHelper;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.saas.context.TenantContext;

/**
 * <pre>
 * 描述：租户模式：租户的表名，经JdbcTemplate保存、读取、删除
 * </pre>
 */
@TestPropertySource(properties = { "tenant.enabled=true", "db.tenant.datasource.jdbctemplate=true", "business.table.case=lower" })
public class BoTenantTest extends BoTestSupport {

	@Resource
	private BoInstaneHelper boInstaneHelper;
	@Resource
	private BoInstanceRepository boInstanceRepository;
	@Resource
	private BoTableRepository boTableRepository;

	@AfterEach
	public void clearTenant() {
		// TenantContext is reached through static calls, so both values are reset here; otherwise
		// one test's tenant would still be set for the next test.
		TenantContext.setCurrentTenantId(null);
		TenantContext.setTenant(null);
	}

	private void execute(Map<String, List<Object[]>> sqls) {
		sqls.forEach((sql, list) -> list.forEach(params -> {
			// JdbcTemplate only binds positional '?' parameters, so any MyBatis-style named
			// placeholder left in the SQL fails the test before it runs.
			assertFalse(sql.contains("#{"));
			jdbcTemplate.update(sql, params);
		}));
	}

	@Test
	public void tenantMode() {
		TenantContext.setCurrentTenantId("t1");
		TenantContext.setTenant(Map.of("code", "T1"));
		String code = code("ten"), item = code("tenitem");
		// The expected physical name is the "t1_" prefix plus the code, lower-cased as
		// business.table.case=lower requires. The table is registered here so it is dropped even
		// if it is never created.
		String tableName = table(("t1_" + code).toLowerCase());
		// The child table is registered for dropping only; its name is not asserted.
		table(("t1_" + item).toLowerCase());
		BoDefPo po = bo(code, attr("name", "name_", "varchar", 10));
		po.getSubDefList().add(sub(item, "onetomany", attr("title", "title_", "varchar", 10)));
		po.setDsAlias("dataSourceDefault");
		po.getSubDefList().get(0).setDsAlias("dataSourceDefault");
		boDef.save(po);
		boDef.genBoTable(boDefRepository.getByCode(code));
		assertEquals(tableName, boTableRepository.getByDefCode(code, 1).getName());
		assertTrue(tableExists(tableName));

		// The input map carries the main attribute and, under the child's code, a list with one
		// child row, which gives one insert for each table.
		DataObjectModel model = boInstanceRepository.getDataObjectModelByCode(code, 1, Map.of("name", "n", item, List.of(Map.of("title", "t"))));
		Pair<List<String>, Pair<SqlMapVo, Map<String, List<Object[]>>>> sqls = boInstaneHelper.createSaveBoData2TableSql("table", model);
		execute(sqls.getSecond().getSecond());
		// The id is read from the model after the SQL is generated, because generating the save
		// SQL is what fills it in.
		String id = (String) model.getData().get("id");

		DataObjectModel read = boInstanceRepository.getDataObjectModel("table", id, code, 1);
		assertEquals("n", read.get("name"));
		assertEquals(1, ((List<?>) read.get(item)).size());

		execute(boInstaneHelper.createRemoveDataObjectSql("table", code, 1, new String[] { id }));
		// After removal the main table must be empty.
		assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM " + tableName, Integer.class));
	}

	@Test
	public void externalTableReadThroughJdbc() {
		TenantContext.setCurrentTenantId("-999");
		String name = table("ext_" + code("j"));
		// An existing table that no definition created; its DATETIME column checks how the date
		// attribute is read back.
		jdbcTemplate.execute("CREATE TABLE " + name + " (id_ VARCHAR(64) PRIMARY KEY, name_ VARCHAR(50), at_ DATETIME)");
		jdbcTemplate.update("INSERT INTO " + name + " VALUES ('e1', 'ext', '2026-01-02 03:04:05')");
		String code = code("extj");
		BoDefPo po = bo(code, attr("name", "name_", "varchar", 50), attr("at", "at_", "date", null));
		// Type "out" with tblName binds the definition to the existing table, so genBoTable is not
		// called.
		po.setBoType("out");
		po.setTblName(name);
		boDef.save(po);
		DataObjectModel read = boInstanceRepository.getDataObjectModel("table", "e1", code, 1);
		assertEquals("ext", read.get("name"));
		// The DATETIME value comes back as a string in year-month-day hour:minute:second form, not
		// as a date object.
		assertEquals("2026-01-02 03:04:05", read.get("at"));
		assertTrue(boInstanceRepository.hasData("table", "e1", code, 1));
	}

}
