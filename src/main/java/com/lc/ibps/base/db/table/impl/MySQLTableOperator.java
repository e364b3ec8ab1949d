/*
 * Turns table and column models into MySQL DDL and runs it on the injected JdbcTemplate, with
 * names backtick-quoted and text literals escaped. createTable builds one CREATE TABLE containing
 * every column, a composite primary key and one index per flagged column. Column additions and
 * changes are sent as one ALTER TABLE per column, combining the column clause with any primary-key
 * or index changes that column needs. Key and index changes first read the table's current state
 * from information_schema, so each ALTER is planned against the table as the previous one left it.
 * Database errors surface as SQLException carrying the driver's message.
 */
package com.lc.ibps.base.db.table.impl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.table.ITableOperator;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;

/**
 * <pre>
 * 描述：MySQL/MariaDB 物理表操作（当前数据库，表名区分大小写）
 * 字段类型：varchar → VARCHAR(charLen)，number → DECIMAL(intLen + decimalLen, decimalLen)，
 * int → BIGINT(intLen)（主键自增），date → DATETIME，clob → LONGTEXT，blob → LONGBLOB
 * </pre>
 */
@Component("tableOperator")
public class MySQLTableOperator implements ITableOperator {

	private static final Logger LOGGER = LoggerFactory.getLogger(MySQLTableOperator.class);

	/**
	 * Ordered by position in the key, so a composite key is rebuilt with its columns in the same
	 * order.
	 */
	private static final String SQL_PK_COLUMNS = "SELECT COLUMN_NAME FROM information_schema.STATISTICS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND INDEX_NAME = 'PRIMARY' ORDER BY SEQ_IN_INDEX";

	/**
	 * Finds every non-primary index that contains the column, including multi-column ones.
	 */
	private static final String SQL_COLUMN_INDEXES = "SELECT DISTINCT INDEX_NAME FROM information_schema.STATISTICS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND COLUMN_NAME = ? AND INDEX_NAME <> 'PRIMARY'";

	@Resource
	private JdbcTemplate jdbcTemplate;

	@Override
	public void createTable(Table table) throws SQLException {
		List<String> items = new ArrayList<String>();
		List<String> pks = new ArrayList<String>();
		for (Column column : table.getColumnList()) {
			items.add(getColumnDefine(column));
			if ("Y".equals(column.getIsPk())) {
				pks.add(quote(column.getName()));
			}
		}
		if (!pks.isEmpty()) {
			// All primary-key columns form a single composite key, in column-list order.
			items.add(StringUtil.build("PRIMARY KEY (", String.join(", ", pks), ")"));
		}
		for (Column column : table.getColumnList()) {
			if ("Y".equals(column.getIsIndex())) {
				items.add(StringUtil.build("KEY ", getIndexName(column), " (", quote(column.getName()), ")"));
			}
		}
		// For example, table t with an int primary key id (intLen 20) and a nullable, indexed
		// varchar(50) name gives CREATE TABLE `t` (`id` BIGINT(20) NOT NULL AUTO_INCREMENT COMMENT
		// '', `name` VARCHAR(50) COMMENT '', PRIMARY KEY (`id`), KEY `idx_name` (`name`)) followed
		// by the engine, charset and table comment.
		execute(StringUtil.build("CREATE TABLE ", quote(table.getName()), " (", String.join(", ", items), ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='", escape(table.getComment()), "'"));
	}

	@Override
	public void updateTableComment(String tableName, String comment) throws SQLException {
		execute(StringUtil.build("ALTER TABLE ", quote(tableName), " COMMENT='", escape(comment), "'"));
	}

	@Override
	public void addColumnBatch(String tableName, List<Column> columns) throws SQLException {
		// One ALTER is sent per column, so the key and index lookups for the next column see the
		// result of this one.
		for (Column column : columns) {
			List<String> items = new ArrayList<String>();
			items.add("ADD COLUMN " + getColumnDefine(column));
			if ("Y".equals(column.getIsPk())) {
				// Uses isPk directly, so a new primary-key column is appended to the existing key.
				items.addAll(getPkChange(tableName, column.getName(), column));
			}
			if ("Y".equals(column.getIsIndex())) {
				items.addAll(getIndexChange(tableName, column.getName(), column));
			}
			alter(tableName, items);
		}
	}

	@Override
	public void updateColumnBatch(String tableName, List<String> columnNames, List<Column> columns) throws SQLException {
		for (int i = 0; i < columns.size(); i++) {
			Column column = columns.get(i);
			String columnName = columnNames.get(i);
			List<String> items = new ArrayList<String>();
			// The same name, ignoring case, means MODIFY. Otherwise CHANGE renames from
			// columnNames.get(i), which must be the column's current name at the same index as its
			// new definition.
			if (column.getName().equalsIgnoreCase(columnName)) {
				items.add("MODIFY COLUMN " + getColumnDefine(column));
			} else {
				items.add(StringUtil.build("CHANGE COLUMN ", quote(columnName), " ", getColumnDefine(column)));
			}
			// Here only the change flags trigger key and index rework, unlike in addColumnBatch.
			if ("Y".equals(column.getIsPkChange())) {
				items.addAll(getPkChange(tableName, columnName, column));
			}
			if ("Y".equals(column.getIsIndexChange())) {
				items.addAll(getIndexChange(tableName, columnName, column));
			}
			alter(tableName, items);
		}
	}

	@Override
	public void dropTable(String tableName) throws SQLException {
		execute("DROP TABLE IF EXISTS " + quote(tableName));
	}

	/**
	 * 主键重建为：现有主键字段（去掉该字段）加上该字段（若它是主键）
	 */
	private List<String> getPkChange(String tableName, String columnName, Column column) {
		// Reads the current key columns before this ALTER runs.
		List<String> pks = jdbcTemplate.queryForList(SQL_PK_COLUMNS, String.class, tableName);
		List<String> newPks = new ArrayList<String>();
		for (String pk : pks) {
			// Removes the column under its old name, so a renamed or demoted column leaves the
			// key. For example, key (a, b) with b no longer primary gives DROP PRIMARY KEY, ADD
			// PRIMARY KEY (`a`).
			if (!pk.equalsIgnoreCase(columnName)) {
				newPks.add(quote(pk));
			}
		}
		if ("Y".equals(column.getIsPk())) {
			newPks.add(quote(column.getName()));
		}
		List<String> items = new ArrayList<String>();
		// The drop is added only when a key exists, and the add only when columns remain, so
		// removing the last key column just drops the key.
		if (!pks.isEmpty()) {
			items.add("DROP PRIMARY KEY");
		}
		if (!newPks.isEmpty()) {
			items.add(StringUtil.build("ADD PRIMARY KEY (", String.join(", ", newPks), ")"));
		}
		return items;
	}

	/**
	 * 建索引，或删除包含该字段的全部非主键索引
	 */
	private List<String> getIndexChange(String tableName, String columnName, Column column) {
		List<String> items = new ArrayList<String>();
		if ("Y".equals(column.getIsIndex())) {
			// The index name is built from the column's new name.
			items.add(StringUtil.build("ADD INDEX ", getIndexName(column), " (", quote(column.getName()), ")"));
			return items;
		}
		// The lookup uses the old name, because the rename in the same ALTER has not run yet.
		for (String index : jdbcTemplate.queryForList(SQL_COLUMN_INDEXES, String.class, tableName, columnName)) {
			items.add("DROP INDEX " + quote(index));
		}
		return items;
	}

	private String getColumnDefine(Column column) {
		String columnType = column.getColumnType();
		boolean isPk = "Y".equals(column.getIsPk());
		StringBuilder sb = new StringBuilder(quote(column.getName())).append(' ').append(getDbType(column));
		// A primary-key column is always NOT NULL. For other columns only an explicit N adds it,
		// so a null isNull leaves the column nullable.
		if (isPk || "N".equals(column.getIsNull())) {
			sb.append(" NOT NULL");
		}
		if (isPk && "int".equals(columnType)) {
			// Int primary keys auto-increment and get no DEFAULT.
			sb.append(" AUTO_INCREMENT");
		} else if (StringUtil.isNotBlank(column.getDefaultValue()) && !"clob".equals(columnType) && !"blob".equals(columnType)) {
			// The default is written as a quoted literal, e.g. 0 becomes DEFAULT '0'. Text and
			// blob columns never get one.
			sb.append(" DEFAULT '").append(escape(column.getDefaultValue())).append("'");
		}
		// A null comment is written as COMMENT ''.
		sb.append(" COMMENT '").append(escape(column.getComment())).append("'");
		return sb.toString();
	}

	private String getDbType(Column column) {
		int charLen = len(column.getCharLen());
		int intLen = len(column.getIntLen());
		int decimalLen = len(column.getDecimalLen());
		// String.valueOf lets a null type fall through to the VARCHAR default, as any unlisted
		// code does.
		switch (String.valueOf(column.getColumnType())) {
		case "number":
			// For example, intLen 8 and decimalLen 2 give DECIMAL(10,2).
			return StringUtil.build("DECIMAL(", intLen + decimalLen, ",", decimalLen, ")");
		case "int":
			return StringUtil.build("BIGINT(", intLen, ")");
		case "date":
			return "DATETIME";
		case "clob":
			return "LONGTEXT";
		case "blob":
			return "LONGBLOB";
		default:
			return StringUtil.build("VARCHAR(", charLen, ")");
		}
	}

	private String getIndexName(Column column) {
		String name = "idx_" + column.getName();
		// Names are cut at 64 characters, MySQL's identifier length limit, before quoting.
		return quote(name.length() > 64 ? name.substring(0, 64) : name);
	}

	private void alter(String tableName, List<String> items) throws SQLException {
		execute(StringUtil.build("ALTER TABLE ", quote(tableName), " ", String.join(", ", items)));
	}

	private void execute(String sql) throws SQLException {
		LOGGER.debug("execute sql: {}", sql);
		try {
			jdbcTemplate.execute(sql);
		} catch (DataAccessException e) {
			// getMostSpecificCause gives the driver's message rather than Spring's wrapper text,
			// and the original exception stays attached as the cause.
			throw new SQLException(e.getMostSpecificCause().getMessage(), e);
		}
	}

	private int len(Integer len) {
		// Null lengths count as 0, so an unset charLen gives VARCHAR(0).
		return len == null ? 0 : len.intValue();
	}

	private String quote(String name) {
		// Embedded backticks are doubled, e.g. a`b becomes `a``b`.
		return "`" + name.replace("`", "``") + "`";
	}

	private String escape(String text) {
		// Backslashes are doubled and single quotes are doubled, e.g. it's becomes it''s; null
		// becomes empty text.
		return text == null ? "" : text.replace("\\", "\\\\").replace("'", "''");
	}

}
