/*
 * Gives the test classes one Spring configuration and small builders for business-object
 * definitions and attributes. It also keeps a per-instance list of physical tables, filled through
 * table and dropped by dropTables after every test. Subclasses call code for unique definition
 * codes, bo and sub for definitions, and tableExists to check the generated schema.
 */
package com.lc.ibps.base.bo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import com.lc.ibps.base.bo.domain.BoDef;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.config.IbpsConfig;

/**
 * <pre>
 * 描述：测试共用：程序自己的配置，建立业务对象定义，结束时删除建立的物理表
 * </pre>
 */
@SpringJUnitConfig(IbpsConfig.class)
public abstract class BoTestSupport {

	@Resource
	protected BoDef boDef;
	@Resource
	protected BoDefRepository boDefRepository;
	@Resource
	protected JdbcTemplate jdbcTemplate;

	@Resource
	private ApplicationContext applicationContext;

	private final List<String> tables = new ArrayList<>();

	/**
	 * 几个测试类的配置不同，各有其容器：静态工具读本测试的容器
	 */
	@BeforeEach
	public void useOwnContext() {
		// AppUtil is set through an instance call but serves lookups for other code, so it is
		// pointed at this class's context before every test.
		new AppUtil().setApplicationContext(applicationContext);
	}

	/**
	 * 本次运行唯一的编码
	 */
	protected static String code(String name) {
		// The nanoTime is written in base 36, so a value of 1295 gives "ten_zz" for code("ten").
		return name + "_" + Long.toString(System.nanoTime(), 36);
	}

	protected static BoAttributePo attr(String code, String fieldName, String dataType, Integer length) {
		BoAttributePo attr = new BoAttributePo();
		attr.setCode(code);
		// The display name simply repeats the code.
		attr.setName(code);
		attr.setFieldName(fieldName);
		attr.setDataType(dataType);
		attr.setAttrLength(length);
		return attr;
	}

	/**
	 * 主键为id（id_）的对象类型业务对象
	 */
	protected static BoDefPo bo(String code, BoAttributePo... attrs) {
		BoDefPo po = new BoDefPo();
		po.setCode(code);
		po.setName(code);
		po.setBoType("object");
		po.setDataFormat("json");
		po.setPk("id");
		List<BoAttributePo> list = new ArrayList<>();
		// The id attribute always comes first, ahead of the caller's attributes.
		list.add(attr("id", "id_", "varchar", 64));
		list.addAll(Arrays.asList(attrs));
		po.setAttrList(list);
		return po;
	}

	/**
	 * 以parentId（parent_id_）为外键、关联上级id的子对象
	 */
	protected static BoDefPo sub(String code, String relation, BoAttributePo... attrs) {
		List<BoAttributePo> list = new ArrayList<>(Arrays.asList(attrs));
		// parentId is put in front of the given attributes, and bo then puts id in front of it.
		// The order is id, parentId, then the rest.
		list.add(0, attr("parentId", "parent_id_", "varchar", 64));
		BoDefPo po = bo(code, list.toArray(new BoAttributePo[0]));
		po.setFk("parentId");
		// The foreign key parentId refers to the parent's id attribute.
		po.setFromAttr("id");
		po.setRelation(relation);
		return po;
	}

	/**
	 * 测试结束时删除的表
	 */
	protected String table(String name) {
		tables.add(name);
		return name;
	}

	protected boolean tableExists(String name) {
		// Only the current schema, as DATABASE() reports it, is searched, and the name must match
		// exactly.
		return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ?",
				Integer.class, name) > 0;
	}

	@AfterEach
	public void dropTables() {
		for (String name : tables) {
			// IF EXISTS lets names that were registered but never created, for example after an
			// early failure, be skipped without an error.
			jdbcTemplate.execute("DROP TABLE IF EXISTS " + name);
		}
	}

}
