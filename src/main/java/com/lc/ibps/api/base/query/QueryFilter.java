/*
 * Query condition contract: add operator filters, limit the page to one row, and read the
 * parameter map.
 */
package com.lc.ibps.api.base.query;

import java.util.Map;

/**
 * <pre>
 * 描述：查询条件
 * </pre>
 */
public interface QueryFilter {

	void addFilterWithRealValue(String name, Object value, Object realValue, QueryOP op);

	void setPageLimitOne();

	Map<String, Object> getParams();

}
