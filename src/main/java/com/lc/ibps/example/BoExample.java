/*
 * Runnable demo of the business-object flow: it defines an order object with a one-to-many item
 * child, saves the definition and generates its tables, then builds and runs insert SQL for one
 * order with two items. It reads the record back and prints it, exports the definition to the
 * directory in args[0], and deletes both definitions.
 */
package com.lc.ibps.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.data.util.Pair;

import com.lc.ibps.base.bo.domain.BoDef;
import com.lc.ibps.base.bo.helper.BoInstaneHelper;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.db.mybatis.MybatisTemplateProvider;
import com.lc.ibps.config.IbpsConfig;

/**
 * <pre>
 * 描述：示例：定义带一对多子对象的业务对象，建表，保存并读回一条数据，导出定义到命令行给出的目录
 * </pre>
 */
public class BoExample {

	private static BoAttributePo attr(String code, String fieldName) {
		BoAttributePo attr = new BoAttributePo();
		attr.setCode(code);
		attr.setName(code);
		attr.setFieldName(fieldName);
		attr.setDataType("varchar");
		attr.setAttrLength(64);
		return attr;
	}

	private static BoDefPo bo(String code, BoAttributePo... attrs) {
		BoDefPo po = new BoDefPo();
		po.setCode(code);
		po.setName(code);
		po.setBoType("object");
		po.setDataFormat("json");
		po.setPk("id");
		po.setAttrList(new ArrayList<>(Arrays.asList(attrs)));
		return po;
	}

	public static void main(String[] args) {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(IbpsConfig.class)) {
			// A missing argument throws ArrayIndexOutOfBoundsException before anything is written.
			String exportDir = args[0];
			BoDef boDef = context.getBean(BoDef.class);
			BoDefRepository boDefRepository = context.getBean(BoDefRepository.class);
			// The time suffix keeps codes distinct between runs; example: demo_order_123 gives the
			// child code demo_item_123.
			String code = "demo_order_" + System.currentTimeMillis(), itemCode = code.replace("order", "item");

			// 定义业务对象及其一对多子对象，建表
			BoDefPo order = bo(code, attr("id", "id_"), attr("customer", "customer_"));
			BoDefPo item = bo(itemCode, attr("id", "id_"), attr("parentId", "parent_id_"), attr("product", "product_"));
			// Links the child through its parentId attribute to the parent's id attribute, one
			// parent to many children.
			item.setFk("parentId");
			item.setFromAttr("id");
			item.setRelation("onetomany");
			order.getSubDefList().add(item);
			boDef.save(order);
			// Tables are generated from the definition read back by code after saving, not from
			// the in-memory order object.
			boDef.genBoTable(boDefRepository.getByCode(code));

			// 保存一条带两行明细的数据：生成SQL后执行
			Map<String, Object> data = new HashMap<>();
			data.put("customer", "ACME");
			// Child rows sit under the child's code; each row is a HashMap because Map.of returns
			// an immutable map.
			data.put(itemCode, List.of(new HashMap<>(Map.of("product", "bolt")), new HashMap<>(Map.of("product", "nut"))));
			BoInstanceRepository boInstanceRepository = context.getBean(BoInstanceRepository.class);
			DataObjectModel model = boInstanceRepository.getDataObjectModelByCode(code, 1, data);
			Pair<List<String>, Pair<SqlMapVo, Map<String, List<Object[]>>>> sqls = context.getBean("boInstaneHelper", BoInstaneHelper.class).createSaveBoData2TableSql("table", model);
			MybatisTemplateProvider provider = context.getBean(MybatisTemplateProvider.class);
			// The second part of the result maps each SQL text to its parameter arrays, and every
			// array is run as one execution.
			sqls.getSecond().getSecond().forEach((sql, list) -> list.forEach(params -> provider.execute(sql, params)));

			// 读回并输出，导出定义
			DataObjectModel read = boInstanceRepository.getDataObjectModel("table", (String) model.getData().get("id"), code, 1);
			// Prints the record read back by the id that SQL generation left in the model's data.
			System.out.println(read.instData2Map());
			boDefRepository.exportBo(List.of(order.getId()), exportDir);
			System.out.println("exported to " + exportDir);

			// 删除示例的业务对象和表
			boDef.deleteByIds("all", true, order.getId(), boDefRepository.getByCode(itemCode).getId());
		}
	}

}
