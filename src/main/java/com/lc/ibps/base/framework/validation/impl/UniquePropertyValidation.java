/*
 * Holds a uniqueness rule: the domain class and the columns whose values must be unique;
 * UniquePropertyValidator reads the columns to build its error text.
 */
package com.lc.ibps.base.framework.validation.impl;

import com.lc.ibps.base.framework.table.model.Column;

/**
 * <pre>
 * 描述：唯一性校验的定义：领域类和唯一的字段
 * </pre>
 */
public class UniquePropertyValidation {

	private final Class<?> domainClass;
	private final Column[] columns;

	public UniquePropertyValidation(Class<?> domainClass, Column[] columns) {
		this.domainClass = domainClass;
		this.columns = columns;
	}

	public Column[] getColumns() {
		return columns;
	}

}
