package com.lc.ibps.base.db.model;

import java.util.LinkedHashMap;
import java.util.Map;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;

/**
 * <pre>
 * 描述：默认查询条件，按名称保存等值条件的实际值，作为 MyBatis 语句参数
 * </pre>
 */
public class DefaultQueryFilter implements QueryFilter {

	private final Map<String, Object> params = new LinkedHashMap<>();

	@Override
	public void addFilterWithRealValue(String name, Object value, Object realValue, QueryOP op) {
		// Only realValue is kept, keyed by name. value and op are not stored, and a repeated name
		// overwrites the earlier entry.
		params.put(name, realValue);
	}

	@Override
	public void setPageLimitOne() {
		// Stored in the same map as filter values, so it is passed as an ordinary statement
		// parameter.
		params.put("pageLimit", 1);
	}

	@Override
	public Map<String, Object> getParams() {
		return params;
	}

}
