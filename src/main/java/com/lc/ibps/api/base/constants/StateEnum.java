/*
 * Business object error states, each pairing a numeric code with an English message. The codes run
 * from 60001 to 60027 with no gaps and no repeats, so each code identifies exactly one constant.
 * Each %s in a message takes one argument, filled in the order the placeholders appear; messages
 * without %s need no arguments.
 */
package com.lc.ibps.api.base.constants;

/**
 * <pre>
 * 描述：业务对象模块的错误状态码与提示文本（带 %s 的文本按顺序格式化）
 * </pre>
 */
public enum StateEnum {

	ERROR_FORM_BO_CODE(60001, "The business object code must not be empty"),
	ERROR_FORM_BO_PROPERTY_NAME_SPACES(60002, "The business object attribute name must not contain spaces"),
	ERROR_FORM_BO_FIELD_NAME_SPACES(60003, "The business object field name must not contain spaces"),
	ERROR_FORM_BO_DEFINITION_CIRCULAR_REFERENCE(60004, "The business object definition has a circular reference"),
	/**
	 * One argument, the child business object code or name.
	 */
	ERROR_FORM_BO_CHILD_BUSINESS_FOREIGN_KEY(60005, "The child business object [%s] has no foreign key"),
	ERROR_FORM_BO_DATA_FORMAT(60006, "Unsupported data format, only [%s] is supported"),
	ERROR_FORM_BO_EXTERNAL_DATA_SOURCE_COPY(60007, "A business object of an external data source cannot be copied"),
	ERROR_FORM_BO_ALREADY_EXIST(60008, "The business object [%s] already exists"),
	/**
	 * The single placeholder sits after the colon and takes the failure detail.
	 */
	ERROR_FORM_BO_PHYSICAL_TABLE_OPERATION(60009, "Physical table operation failed: %s"),
	ERROR_FORM_BO_ATTRIBUTE_MAPPING_DATA_CONFIG(60010, "The business object attribute mapping is not configured correctly"),
	/**
	 * Four arguments in this order: attribute, column, old type, new type. For example, ("age",
	 * "AGE", "varchar", "number") reads "The attribute [age] (column [AGE]) cannot change its type
	 * from [varchar] to [number]".
	 */
	ERROR_FORM_BO_CACHE_FIELD_TYPE(60011, "The attribute [%s] (column [%s]) cannot change its type from [%s] to [%s]"),
	ERROR_FIELD_MODIFY_CANNOT_LENGTH_SMALL(60012, "The length of a column cannot be made smaller"),
	ERROR_FORM_BO_EXTERNAL_DATASOURCE_DELETION_PHYSICAL_TABLE(60013, "The physical table of the external data source [%s] cannot be deleted"),
	ERROR_FORM_BO_SYSTEM_TABLE_DELETED(60014, "The system table [%s] cannot be deleted"),
	ERROR_FORM_BO_HAS_DATASET_REF(60015, "The table [%s] is referenced by a data set"),
	ERROR_FORM_BO_DELETE_PHYSICAL_TABLE(60016, "Failed to delete the physical table [%s]"),
	ERROR_TABLE_ALREADY_EXISTS(60017, "The table [%s] already exists"),
	ERROR_FORM_OBTAIN_BO_DATA(60018, "Failed to obtain the business object data: %s"),
	ERROR_FORM_RELATIONSHIP_NOT_SUPPORTED(60019, "The relationship [%s] is not supported"),
	/**
	 * Two arguments: the business object first, then the version.
	 */
	ERROR_FORM_BO_OBJECT_NOT_FOUND(60020, "The business object [%s] of version [%s] was not found"),
	ERROR_DATAOBJECTMODEL_MUST_NOT_NULL(60021, "The data object model must not be null"),
	ERROR_SQL_PRIMARY_KEY_AUTO_INCREMENTING_ONLY_MYSQL(60022, "An auto-increment primary key is supported on MySQL only"),
	ERROR_SQL_CHILD_TABLE_RELATIONSHIP_ONETOMANY_ONETOONE(60023, "The child table [%s] is one-to-one but its data is a list"),
	ERROR_SQL_CHILD_TABLE_RELATIONSHIP_ONETOONE_ONETOMANY(60024, "The child table [%s] is one-to-many but its data is a single object"),
	ERROR_FORM_BO_OBJECT_FIELDS_LIST(60025, "The business object has no fields"),
	ERROR_FORM_NO_DELETED_FIELDS_LOGICAL_NOT_SUPPORTED(60026, "Logical deletion is not supported: there is no deleted-flag field"),
	ERROR_FORM_BO_PHYSICAL_TABLE_GENERATED(60027, "The physical table of the business object has not been generated");

	/**
	 * The numeric code returned to callers, separate from the constant's name and ordinal.
	 */
	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}

}
