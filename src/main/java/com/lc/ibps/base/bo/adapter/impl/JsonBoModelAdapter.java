/*
 * Converts incoming data to a string-keyed map and merges it into the model's own data map. Before
 * merging, the model strips any wrapper keyed by the business object code. Strings are parsed as
 * JSON text; Maps and any other objects go through the shared Jackson mapper and become a
 * LinkedHashMap.
 */
package com.lc.ibps.base.bo.adapter.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lc.ibps.base.bo.adapter.BoModelAdapter;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.util.JacksonUtil;

/**
 * <pre>
 * 描述：JSON数据适配器：JSON文本、Map或Java对象转为Map后合并到模型数据中
 * </pre>
 */
public class JsonBoModelAdapter implements BoModelAdapter {

	private static final TypeReference<LinkedHashMap<String, Object>> MAP_TYPE = new TypeReference<LinkedHashMap<String, Object>>() {
	};

	@Override
	public void loadData(Object data, DataObjectModel model) {
		if (data == null) {
			return;
		}
		Map<String, Object> map;
		if (data instanceof String) {
			map = JacksonUtil.toMap((String) data);
		} else {
			map = JacksonUtil.getMapper().convertValue(data, MAP_TYPE);
		}
		// putAll overwrites keys already present and keeps the rest, so repeated loads accumulate
		// data.
		model.getData().putAll(model.unwrapData(map));
	}

}
