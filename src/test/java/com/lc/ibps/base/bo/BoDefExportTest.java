/*
 * Exercises writing business object definitions out to files and importing them back, and the
 * round trip of one definition through each text format. Both tests build a main object with a
 * one-to-many child through define, then drive the boDef service and boDefRepository. The export
 * test reuses one temporary directory across three phases. Each phase depends on the files and
 * versions the previous phase left behind.
 */
package com.lc.ibps.base.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.core.exception.BaseException;

/**
 * <pre>
 * 描述：业务对象的导出、导入，以及一个业务对象与文本的互转
 * </pre>
 */
public class BoDefExportTest extends BoTestSupport {

	/**
	 * Saves a definition with one attribute and a one-to-many child, then rereads it by code so
	 * the ids assigned on save are filled in.
	 */
	private BoDefPo define(String code, String itemCode) {
		BoDefPo po = bo(code, attr("name", "name_", "varchar", 100));
		po.getSubDefList().add(sub(itemCode, "onetomany", attr("title", "title_", "varchar", 50)));
		boDef.save(po);
		return boDefRepository.getByCode(code);
	}

	@Test
	public void exportAndImport(@TempDir Path dir) throws Exception {
		String code = code("exp"), itemCode = code("expitem"), partCode = code("exppart");
		BoDefPo po = define(code, itemCode);
		// 第三层：导出上级时一并导出
		BoDefPo withPart = boDefRepository.getByCode(code);
		// A third level is added under the child and saved again, so the export can be checked for
		// nested levels.
		withPart.getSubDefList().get(0).getSubDefList().add(sub(partCode, "onetomany"));
		boDef.save(withPart);
		String itemId = po.getSubDefList().get(0).getId();
		boDefRepository.exportBo(Arrays.asList(po.getId()), dir.toString());
		File[] files = dir.toFile().listFiles();
		assertEquals(1, files.length);
		// The export writes a single file named boDef_ followed by seventeen digits and .xml.
		assertTrue(files[0].getName().matches("boDef_\\d{17}\\.xml"));
		assertTrue(Files.readString(files[0].toPath()).contains(code + "." + itemCode));

		boDef.importBo(dir.toString());
		BoDefPo imported = boDefRepository.getByCode(code);
		// Importing a code that already exists publishes version 2 and leaves version 1 as
		// non-main.
		assertEquals(2, imported.getVersion());
		assertEquals("N", boDefRepository.getByCode(code, 1).getIsMain());
		assertEquals("name_", imported.getAttr("name").getFieldName());
		BoDefPo item = imported.getSubDefList().get(0);
		assertEquals(itemCode, item.getCode());
		assertEquals(2, item.getVersion());
		assertEquals("onetomany", item.getRelation());
		assertEquals(partCode, item.getSubDefList().get(0).getCode());

		// 以 id:上级ids:下级ids 导出，导入到指定分类
		Path other = Files.createDirectory(dir.resolve("other"));
		files[0].delete();
		// The id:parentIds:childIds form exports the child with the main object as its parent and
		// an empty child list. The file goes into the subdirectory, and importBo on dir still
		// picks it up, raising the version to 3, because the first file was deleted.
		boDefRepository.exportBo(Arrays.asList(itemId + ":" + po.getId() + ":"), other.toString());
		boDef.importBo(dir.toString(), "typeX");
		assertEquals(3, boDefRepository.getByCode(code).getVersion());
		assertEquals("typeX", boDefRepository.getByCode(itemCode).getTypeId());
		assertEquals(itemCode, boDefRepository.getByCode(code).getSubDefList().get(0).getCode());

		// A non-XML file anywhere under the import directory makes importBo throw BaseException.
		Files.writeString(other.resolve("readme.txt"), "not xml");
		assertThrows(BaseException.class, () -> boDef.importBo(dir.toString()));
	}

	@Test
	public void boAsText() {
		String code = code("text");
		BoDefPo po = define(code, code("textitem"));
		// Every DataFormat must round-trip: load renders the definition as text and parse rebuilds
		// it, keeping the id, field names, child code and foreign key.
		for (DataFormat format : DataFormat.values()) {
			BoDefPo parsed = boDefRepository.parse(boDefRepository.load(po, format), format);
			assertEquals(po.getId(), parsed.getId());
			assertEquals("name_", parsed.getAttr("name").getFieldName());
			assertEquals(po.getSubDefList().get(0).getCode(), parsed.getSubDefList().get(0).getCode());
			assertEquals("parentId", parsed.getSubDefList().get(0).getFk());
		}
	}

}
