/*
 * Exports definitions and their relations to indented XML and reads such XML back into a
 * BoDefImpExpVo. The mapper is set up once in the constructor, and its mixins limit which
 * properties of definitions, attributes and relations are handled, so ids are left out. load
 * copies each relation and rewrites its id path into a code path. It looks each id up first among
 * the exported definitions and then in the repository.
 */
package com.lc.ibps.base.bo.strategy.impl;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.ser.ToXmlGenerator;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.bo.persistence.vo.BoDefImpExpVo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.strategy.BoDefIepStrategy;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * <pre>
 * 描述：业务对象定义XML导入导出策略。
 * 导出不含定义、属性与关系的ID（导入时重新生成），关系路径中的ID转为业务对象编码。
 * </pre>
 */
@Component("xmlBoDefIepStrategy")
public class XmlBoDefIepStrategy implements BoDefIepStrategy {

	/**
	 * One mapper per bean, configured in the constructor before any call.
	 */
	private final XmlMapper mapper = new XmlMapper();

	@Resource
	@Lazy
	private BoDefRepository boDefRepository;

	public XmlBoDefIepStrategy() {
		mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		// Output is indented and starts with an XML declaration; null fields are omitted.
		mapper.enable(SerializationFeature.INDENT_OUTPUT);
		mapper.enable(ToXmlGenerator.Feature.WRITE_XML_DECLARATION);
		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		// Each mixin is a whitelist: only the listed properties are written or read.
		mapper.addMixIn(BoDefPo.class, BoDefMixIn.class);
		mapper.addMixIn(BoAttributePo.class, BoAttributeMixIn.class);
		mapper.addMixIn(BoDefRelPo.class, BoDefRelMixIn.class);
	}

	@Override
	public BoDefImpExpVo parse(String xml) {
		try {
			// A malformed document becomes a BaseException filled in with the XML format's value.
			return mapper.readValue(xml, BoDefImpExpVo.class);
		} catch (JsonProcessingException e) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_DATA_FORMAT.getCode(),
					String.format(StateEnum.ERROR_FORM_BO_DATA_FORMAT.getText(), DataFormat.XML.value()), e, DataFormat.XML.value());
		}
	}

	@Override
	public String load(BoDefImpExpVo vo) {
		BoDefImpExpVo exp = new BoDefImpExpVo();
		// The definition list is handed over as the same list object, not a copy.
		exp.setBoDefList(vo.getBoDefList());
		List<BoDefRelPo> relList = new ArrayList<BoDefRelPo>();
		for (BoDefRelPo rel : vo.getBoDefRelList()) {
			// A fresh relation receives only the four exported fields, so the caller's relations
			// keep their id paths.
			BoDefRelPo expRel = new BoDefRelPo();
			expRel.setFk(rel.getFk());
			expRel.setFromAttr(rel.getFromAttr());
			expRel.setRelation(rel.getRelation());
			expRel.setPath(toCodePath(rel.getPath(), vo));
			relList.add(expRel);
		}
		exp.setBoDefRelList(relList);
		try {
			return mapper.writeValueAsString(exp);
		} catch (JsonProcessingException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * 路径“ID.ID…”转为“编码.编码…”
	 */
	private String toCodePath(String path, BoDefImpExpVo vo) {
		if (StringUtil.isEmpty(path)) {
			return path;
		}
		// The pattern is an escaped dot, so the path splits on literal dots.
		String[] arr = path.split(StringUtil.build("\\", "."));
		for (int i = 0; i < arr.length; i++) {
			arr[i] = getCode(arr[i], vo);
		}
		// For example, path "d1.d2", where d1 is exported with code order and d2 is found in the
		// repository with code item, becomes "order.item".
		return StringUtil.join(arr, ".");
	}

	/**
	 * 先在导出的定义中找，找不到时从仓库取；都没有时保留ID
	 */
	private String getCode(String id, BoDefImpExpVo vo) {
		for (BoDefPo boDef : vo.getBoDefList()) {
			if (id.equals(boDef.getId())) {
				return boDef.getCode();
			}
		}
		// The repository is asked only about ids outside the exported list, with one lookup per
		// such path segment.
		BoDefPo boDef = boDefRepository.get(id);
		return BeanUtils.isEmpty(boDef) ? id : boDef.getCode();
	}

	@JsonIncludeProperties({ "code", "name", "desc", "typeId", "boType", "dataFormat", "dsAlias", "tblName", "pk", "status",
			"isCreateTable", "attrList" })
	private abstract static class BoDefMixIn {
	}

	@JsonIncludeProperties({ "code", "name", "desc", "fieldName", "dataType", "attrLength", "precision", "format", "defValue",
			"isNull", "isIndex", "sn" })
	private abstract static class BoAttributeMixIn {
	}

	@JsonIncludeProperties({ "fk", "fromAttr", "relation", "path" })
	private abstract static class BoDefRelMixIn {
	}

}
