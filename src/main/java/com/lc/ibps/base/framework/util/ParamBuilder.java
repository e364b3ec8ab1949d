/*
 * Fluent builder for statement parameter maps: a adds a pair, p returns the live map, and a
 * repeated key keeps its last value.
 */
package com.lc.ibps.base.framework.util;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * 描述：语句参数构造器，b().a(key, value).p()
 * </pre>
 */
public class ParamBuilder {

	private final Map<String, Object> params = new HashMap<>();

	public ParamBuilder a(String key, Object value) {
		params.put(key, value);
		return this;
	}

	public Map<String, Object> p() {
		return params;
	}

}
