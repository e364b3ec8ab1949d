/*
 * Covers the lifecycle of business object definitions through the boDef service and
 * boDefRepository. This includes saving with validation, publishing and switching versions,
 * copying, retyping, deleting and the many lookup variants. Each test builds its own objects from
 * fresh codes via define, which saves a main object with a one-to-many child and rereads it.
 * Several checks rely on this rule: a save with saveType deploy creates a new main version, while
 * a plain save updates in place.
 */
package com.lc.ibps.base.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.lc.ibps.base.bo.model.CheckCodeVo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.core.exception.BaseException;

/**
 * <pre>
 * 描述：业务对象定义：定义、发布版本、复制、移动类型、删除、查询
 * </pre>
 */
public class BoDefTest extends BoTestSupport {

	/**
	 * The field name is given with surrounding spaces so defineBo can check that save trims it to
	 * name_.
	 */
	private BoDefPo define(String code, String itemCode) {
		BoDefPo po = bo(code, attr("name", " name_ ", "varchar", 100));
		po.getSubDefList().add(sub(itemCode, "onetomany", attr("title", "title_", "varchar", 50)));
		boDef.save(po);
		return boDefRepository.getByCode(code);
	}

	@Test
	public void defineBo() {
		String code = code("order"), itemCode = code("item");
		BoDefPo saved = define(code, itemCode);
		assertEquals("Y", saved.getIsMain());
		assertEquals(1, saved.getVersion());
		// Leading and trailing spaces in the field name are removed on save.
		assertEquals("name_", saved.getAttr("name").getFieldName());
		assertEquals(1, saved.getSubDefList().size());
		BoDefPo item = saved.getSubDefList().get(0);
		assertEquals(itemCode, item.getCode());
		assertEquals("onetomany", item.getRelation());
		// A child saved without an explicit fk gets parentId, and its relation path is the main id
		// and child id joined by a dot.
		assertEquals("parentId", item.getFk());
		assertEquals(saved.getId() + "." + item.getId(), item.getBoDefRelList().get(0).getPath());
		assertEquals(item.getId(), boDefRepository.getByDefId(saved.getId()).getSubDefList().get(0).getId());

		// 编码已用
		assertThrows(BaseException.class, () -> boDef.save(bo(code)));
		// 属性编码含空格
		assertThrows(BaseException.class, () -> boDef.save(bo(code("space"), attr("a b", "ab_", "varchar", 10))));
		// 子对象没有外键
		BoDefPo noFk = bo(code("nofk"));
		// A child built with bo instead of sub carries no foreign key, which save refuses.
		noFk.getSubDefList().add(bo(code("nofksub")));
		assertThrows(BaseException.class, () -> boDef.save(noFk));

		// 已有的业务对象作子对象
		BoDefPo other = bo(code("other"));
		BoDefPo existing = boDefRepository.getByCode(itemCode);
		// An existing definition can be attached as a child; it keeps its id and attributes and
		// takes the relation set here.
		existing.setFk("parentId");
		existing.setRelation("onetoone");
		other.getSubDefList().add(existing);
		boDef.save(other);
		BoDefPo otherSub = boDefRepository.getByCode(other.getCode()).getSubDefList().get(0);
		assertEquals(item.getId(), otherSub.getId());
		assertEquals("onetoone", otherSub.getRelation());
		assertEquals("title_", otherSub.getAttr("title").getFieldName());

		// 四级子对象
		BoDefPo level2 = sub(code("l2"), "onetoone"), level3 = sub(code("l3"), "onetoone"), level4 = sub(code("l4"), "onetoone");
		level3.getSubDefList().add(level4);
		level2.getSubDefList().add(level3);
		BoDefPo level1 = bo(code("l1"));
		level1.getSubDefList().add(level2);
		boDef.save(level1);
		assertEquals(level4.getCode(), boDefRepository.getByCode(level1.getCode()).getSubDefList().get(0).getSubDefList().get(0).getSubDefList().get(0).getCode());

		// 再次保存即更新
		saved.setName("renamed");
		// Saving a definition that already has an id updates it: the name changes and the version
		// count for the code stays at 1.
		boDef.save(saved);
		assertEquals("renamed", boDefRepository.getByCode(code).getName());
		assertEquals(1, (int) boDefRepository.getVersionCountCode(code));
	}

	@Test
	public void circularPathIsRefused() {
		String code = code("loop");
		BoDefPo po = define(code, code("loopsub"));
		BoDefPo self = boDefRepository.get(po.getId());
		// Adding the main object as its own child would make a circular relation path, so save
		// must throw.
		self.setFk("parentId");
		po.getSubDefList().add(self);
		assertThrows(BaseException.class, () -> boDef.save(po));
	}

	@Test
	public void deployNewVersion() {
		String code = code("deploy");
		BoDefPo v1 = define(code, code("deploysub"));
		String v1Id = v1.getId();
		// saveType deploy makes this save publish version 2 under a new id, leaving version 1
		// stored but non-main; the child list is carried over.
		v1.setSaveType("deploy");
		boDef.save(v1);
		BoDefPo v2 = boDefRepository.getByCode(code);
		assertEquals(2, v2.getVersion());
		assertNotEquals(v1Id, v2.getId());
		assertEquals("N", boDefRepository.getByCode(code, 1).getIsMain());
		assertEquals(v2.getId(), boDefRepository.getByCode(code, 2).getId());
		assertEquals(1, v2.getSubDefList().size());

		// setMainVersion takes a version's id and makes it main again, so getByCode without a
		// version returns version 1 and version 2 turns non-main.
		boDef.setMainVersion(boDefRepository.getByCode(code, 1).getId());
		assertEquals(1, boDefRepository.getByCode(code).getVersion());
		assertEquals("N", boDefRepository.getByCode(code, 2).getIsMain());
	}

	@Test
	public void copyBo() {
		String code = code("copy");
		BoDefPo po = define(code, code("copysub"));
		String v1Id = po.getId();
		po.setSaveType("deploy");
		boDef.save(po);
		// Copying by id array must leave exactly one definition whose code is the source code
		// followed by an underscore and more, as the LIKE count below checks; the backslash makes
		// the underscore match literally.
		boDef.copy(new String[] { v1Id }, false, "u1");
		String newCode = code("copied");
		// Copying to an explicit code records the given user as creator and keeps the attribute
		// field names.
		boDef.copy(v1Id, newCode, "copied", false, "u1");
		BoDefPo copied = boDefRepository.getByCode(newCode);
		assertEquals("u1", copied.getCreateBy());
		assertEquals("name_", copied.getAttr("name").getFieldName());
		assertEquals(1, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM IBPS_BO_DEF WHERE CODE_ LIKE ?", Integer.class, code + "\\_%"));
		// 编码已用
		assertThrows(BaseException.class, () -> boDef.copy(v1Id, newCode, "again", false, "u1"));
		// 外部表的业务对象不能复制
		BoDefPo out = bo(code("out"));
		// A definition of type out over a named table is rejected by copy.
		out.setBoType("out");
		out.setTblName(code("ext"));
		boDef.save(out);
		assertThrows(BaseException.class, () -> boDef.copy(new String[] { out.getId() }, false, "u1"));
	}

	@Test
	public void moveBosToAnotherType() {
		BoDefPo a = define(code("typea"), code("typeasub"));
		BoDefPo b = define(code("typeb"), code("typebsub"));
		// updateDefineType moves every listed definition to the given type id.
		boDef.updateDefineType("type2", Arrays.asList(a.getId(), b.getId()));
		assertEquals("type2", boDefRepository.getByCode(a.getCode()).getTypeId());
		assertEquals("type2", boDefRepository.get(b.getId()).getTypeId());
	}

	@Test
	public void deleteBos() {
		String code = code("del");
		BoDefPo v1 = define(code, code("delsub"));
		v1.setSaveType("deploy");
		boDef.save(v1);
		// Deleting one version by id in single mode removes only that version, leaving the other.
		boDef.deleteByIds("single", false, boDefRepository.getByCode(code, 1).getId());
		assertNull(boDefRepository.getByCode(code, 1));
		assertEquals(1, boDefRepository.findByCode(code).size());

		String id = boDefRepository.getByCode(code).getId();
		// Mode all with the remaining id removes every version of the code.
		boDef.deleteByIds("all", false, id);
		assertNull(boDefRepository.getByCode(code));
		assertNull(boDefRepository.get(id));
		assertTrue(boDefRepository.findByCode(code).isEmpty());
	}

	@Test
	public void lookUpDefinitions() {
		String code = code("look"), itemCode = code("lookitem");
		BoDefPo po = define(code, itemCode);
		String itemId = po.getSubDefList().get(0).getId();

		assertEquals(code, boDefRepository.getByCodeWithoutSub(code).getCode());
		assertTrue(boDefRepository.getByCodeWithoutSub(code).getSubDefList().isEmpty());
		// loadSubWithoutAttrByCode leaves the attribute list null but still loads children;
		// loadAttr then yields two attributes although define gave only name.
		BoDefPo withoutAttr = boDefRepository.loadSubWithoutAttrByCode(code, 1);
		assertNull(withoutAttr.getAttrList());
		assertEquals(itemId, withoutAttr.getSubDefList().get(0).getId());
		assertEquals(2, boDefRepository.loadAttr(boDefRepository.get(po.getId())).getAttrList().size());

		// Mode main finds the children of a definition and mode sub finds its parents, by code or
		// by id; asking for version 2 of a single-version code gives null.
		assertEquals(itemId, boDefRepository.findByCode(code, "main").get(0).getId());
		assertEquals(po.getId(), boDefRepository.findByCode(itemCode, "sub").get(0).getId());
		assertEquals(itemId, boDefRepository.findByCode(code, 1, "main").get(0).getId());
		assertNull(boDefRepository.findByCode(code, 2, "main"));
		assertEquals(po.getId(), boDefRepository.findById(itemId, "sub").get(0).getId());
		assertEquals(itemId, boDefRepository.findById(po.getId(), "main").get(0).getId());

		String formId = code("form");
		// A form row pointing at the code lets getByFormId resolve the definition; the row is
		// removed again right after.
		jdbcTemplate.update("INSERT INTO IBPS_FORM_DEF (ID_, BO_CODE_) VALUES (?, ?)", formId, code);
		assertEquals(po.getId(), boDefRepository.getByFormId(formId).getId());
		jdbcTemplate.update("DELETE FROM IBPS_FORM_DEF WHERE ID_ = ?", formId);

		// The last argument to isExistsCode is an id to exclude, so the code counts as taken only
		// when a different definition uses it.
		assertTrue(boDefRepository.isExistsCode(code, "Y", null));
		assertFalse(boDefRepository.isExistsCode(code, "Y", po.getId()));
		assertTrue(boDefRepository.isExists(null, code, "Y", null));
		assertFalse(boDefRepository.isExists(boDefRepository.get(po.getId())));
		assertTrue(boDefRepository.isExistsOfPair(bo(code)).getFirst());
		CheckCodeVo vo = new CheckCodeVo();
		vo.setBoCode(code);
		CheckCodeVo subVo = new CheckCodeVo();
		subVo.setBoCode(itemCode);
		subVo.setBoDefId(itemId);
		vo.setSubCheckCodeVoList(Arrays.asList(subVo));
		// isExistsOfMap keys its results by code. The child is sent with its own id, so it is not
		// reported as taken.
		assertEquals(Boolean.TRUE, boDefRepository.isExistsOfMap(vo).get(code));
		assertEquals(Boolean.FALSE, boDefRepository.isExistsOfMap(vo).get(itemCode));

		// 缓存打开时，更新或删除后不返回旧数据
		po.setName("changed");
		// After this save and the delete below, every cached read path must first show the new
		// name and then return null.
		boDef.save(po);
		assertEquals("changed", boDefRepository.getByCode(code).getName());
		assertEquals("changed", boDefRepository.getByCode(code, 1).getName());
		assertEquals("changed", boDefRepository.getByCodeWithoutSub(code).getName());
		boDef.deleteByIds("all", false, po.getId());
		assertNull(boDefRepository.getByCode(code));
		assertNull(boDefRepository.getByCode(code, 1));
		assertNull(boDefRepository.getByCodeWithoutSub(code));
	}

}
