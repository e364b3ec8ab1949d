/*
 * Rejects inserts and updates that would duplicate unique values: validate runs the existence
 * function set for the operation and throws BaseException when it reports a match. The rule, both
 * functions and the per-thread skip flag are set through setters; with no rule, or no function for
 * the operation, validation does nothing.
 */
package com.lc.ibps.base.framework.validation.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.data.util.Pair;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.base.framework.table.model.Column;

/**
 * <pre>
 * 描述：唯一性校验器，新增和更新前执行库中是否存在的判断，存在则抛出异常
 * </pre>
 */
public class UniquePropertyValidator {

	private final ThreadLocal<Boolean> skipValidation = new TransmittableThreadLocal<>();

	private UniquePropertyValidation validation;
	private IRepository<?, ?> repository;
	private Function<Object, Pair<Boolean, Object>> existInDBExecutionForInsert;
	private Function<Object, Pair<Boolean, Object>> existInDBExecutionForUpdate;

	/**
	 * 校验数据，存在则抛出异常
	 *
	 * @param po
	 * @param insert 是否新增
	 */
	public void validate(Object po, boolean insert) {
		Function<Object, Pair<Boolean, Object>> existInDB = insert ? existInDBExecutionForInsert : existInDBExecutionForUpdate;
		if (Boolean.TRUE.equals(skipValidation.get()) || validation == null || existInDB == null) {
			return;
		}
		Map<String, Object> map = new HashMap<>();
		// The entity reaches the existence function wrapped in a map under the key data.
		map.put("data", po);
		// getFirst is the existence answer; the second element of the pair is not used here.
		if (!existInDB.apply(map).getFirst()) {
			return;
		}
		BeanWrapperImpl wrapper = new BeanWrapperImpl(po);
		StringBuilder value = new StringBuilder();
		for (Column column : validation.getColumns()) {
			// Each column's name is read as a bean property of the entity, so column names must
			// match property names. Example: comment Code with value A1 gives Code[A1]; a second
			// column is appended, as in Code[A1]Name[B].
			value.append(StringUtil.build(column.getComment(), "[", wrapper.getPropertyValue(column.getName()), "]"));
		}
		throw new BaseException(StateEnum.ERROR_FORM_BO_ALREADY_EXIST.getCode(),
				String.format(StateEnum.ERROR_FORM_BO_ALREADY_EXIST.getText(), value), value.toString());
	}

	public void setValidation(UniquePropertyValidation validation) {
		this.validation = validation;
	}

	public void setRepository(IRepository<?, ?> repository) {
		this.repository = repository;
	}

	public void setExistInDBExecutionForInsert(Function<Object, Pair<Boolean, Object>> existInDBExecutionForInsert) {
		this.existInDBExecutionForInsert = existInDBExecutionForInsert;
	}

	public void setExistInDBExecutionForUpdate(Function<Object, Pair<Boolean, Object>> existInDBExecutionForUpdate) {
		this.existInDBExecutionForUpdate = existInDBExecutionForUpdate;
	}

	public void setSkipValidation() {
		skipValidation.set(true);
	}

	public void removeSkipValidation() {
		skipValidation.remove();
	}

}
