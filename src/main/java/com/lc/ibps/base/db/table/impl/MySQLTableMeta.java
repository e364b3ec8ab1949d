/*
 * Reads a physical table's structure from information_schema and turns each column into a
 * DefaultColumn, using the same type codes and length fields that MySQLTableOperator writes.
 * getColumnsByTableName first collects the columns that belong to any non-primary index. It then
 * maps each column row, in ordinal order, through toColumn, which normalises the data type and
 * derives lengths, Y/N flags and a cleaned default value. Every query is limited to the
 * connection's current schema through DATABASE().
 */
package com.lc.ibps.base.db.table.impl;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import com.lc.ibps.base.db.table.model.DefaultColumn;
import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.framework.table.model.Column;

/**
 * <pre>
 * 描述：MySQL/MariaDB 物理表元数据读取（当前数据库，表名区分大小写）
 * </pre>
 */
@Component("tableMeta")
public class MySQLTableMeta implements ITableMeta {

	/**
	 * COUNT(*) always returns one row, so queryForObject does not fail when the table is missing.
	 */
	private static final String SQL_TABLE_EXIST = "SELECT COUNT(*) FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ?";

	private static final String SQL_COLUMNS = "SELECT COLUMN_NAME, DATA_TYPE, COLUMN_TYPE, COLUMN_DEFAULT, CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION, NUMERIC_SCALE, IS_NULLABLE, COLUMN_KEY, COLUMN_COMMENT"
			+ " FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION";

	/**
	 * DISTINCT reduces a column that appears in several indexes to one entry. A column that
	 * appears only in the primary key is not listed.
	 */
	private static final String SQL_INDEX_COLUMNS = "SELECT DISTINCT COLUMN_NAME FROM information_schema.STATISTICS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND INDEX_NAME <> 'PRIMARY'";

	/**
	 * Captures the display width in a type such as "bigint(20)".
	 */
	private static final Pattern DISPLAY_WIDTH = Pattern.compile("\\((\\d+)\\)");

	@Resource
	private JdbcTemplate jdbcTemplate;

	@Override
	public boolean isTableExist(String tableName) {
		Integer count = jdbcTemplate.queryForObject(SQL_TABLE_EXIST, Integer.class, tableName);
		return count != null && count > 0;
	}

	@Override
	public List<Column> getColumnsByTableName(String tableName) throws SQLException {
		Set<String> indexColumns = new HashSet<String>();
		for (String name : jdbcTemplate.queryForList(SQL_INDEX_COLUMNS, String.class, tableName)) {
			// Names are lower-cased here and in toColumn so that the index check ignores case.
			indexColumns.add(name.toLowerCase());
		}
		return jdbcTemplate.query(SQL_COLUMNS, (rs, i) -> toColumn(rs, indexColumns), tableName);
	}

	private Column toColumn(ResultSet rs, Set<String> indexColumns) throws SQLException {
		String name = rs.getString("COLUMN_NAME");
		// DATA_TYPE is lower-cased before it is normalised, so the switch sees e.g. "varchar"
		// whatever case the server returns.
		String columnType = getColumnType(rs.getString("DATA_TYPE").toLowerCase());

		DefaultColumn column = new DefaultColumn();
		column.setName(name);
		column.setColumnType(columnType);
		// Lengths start at 0, so types without a length, such as date or clob, report 0 instead of
		// null.
		column.setCharLen(0);
		column.setIntLen(0);
		column.setDecimalLen(0);
		if ("varchar".equals(columnType)) {
			column.setCharLen(rs.getInt("CHARACTER_MAXIMUM_LENGTH"));
		} else if ("number".equals(columnType)) {
			int scale = rs.getInt("NUMERIC_SCALE");
			// Precision minus scale gives the integer digits. For example, decimal(10,2) gives
			// intLen 8 and decimalLen 2, which MySQLTableOperator turns back into DECIMAL(10,2).
			column.setIntLen(rs.getInt("NUMERIC_PRECISION") - scale);
			column.setDecimalLen(scale);
		} else if ("int".equals(columnType)) {
			Matcher matcher = DISPLAY_WIDTH.matcher(rs.getString("COLUMN_TYPE"));
			// A type shown without a width, e.g. plain "int", gives 0.
			column.setIntLen(matcher.find() ? Integer.parseInt(matcher.group(1)) : 0);
		}
		column.setIsPk("PRI".equals(rs.getString("COLUMN_KEY")) ? "Y" : "N");
		// Foreign keys are not read, so every column reports N.
		column.setIsFk("N");
		column.setIsNull("YES".equals(rs.getString("IS_NULLABLE")) ? "Y" : "N");
		column.setComment(rs.getString("COLUMN_COMMENT"));
		column.setDefaultValue(getDefaultValue(rs.getString("COLUMN_DEFAULT"), columnType));
		column.setIsIndex(indexColumns.contains(name.toLowerCase()) ? "Y" : "N");
		return column;
	}

	/**
	 * Maps a lower-case SQL data type to the code varchar, number, int, date, clob or blob. For
	 * example, "char" becomes varchar, "mediumtext" becomes clob and "tinyblob" becomes blob,
	 * while unrecognised types such as "json" pass through unchanged.
	 */
	private String getColumnType(String dataType) {
		switch (dataType) {
		case "varchar":
		case "char":
			return "varchar";
		case "decimal":
		case "numeric":
		case "double":
		case "float":
			return "number";
		case "int":
		case "bigint":
		case "smallint":
		case "tinyint":
		case "mediumint":
			return "int";
		case "date":
		case "datetime":
		case "timestamp":
			return "date";
		default:
			if (dataType.endsWith("text")) {
				return "clob";
			}
			if (dataType.endsWith("blob")) {
				return "blob";
			}
			return dataType;
		}
	}

	/**
	 * MariaDB 的默认值：字符串带引号（内部 '' 与 \\ 转义），无默认值为文本 NULL；数值默认值去掉尾随的 0（1.00 → 1）
	 */
	private String getDefaultValue(String value, String columnType) {
		// Both a SQL NULL and the text NULL mean there is no default.
		if (value == null || "NULL".equalsIgnoreCase(value)) {
			return null;
		}
		if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i < value.length() - 1; i++) {
				char c = value.charAt(i);
				// A backslash or a quote takes the next character literally, so 'it''s' yields
				// it's and 'a\\b' yields a\b. An escape character directly before the closing
				// quote is kept as it is.
				if ((c == '\\' || c == '\'') && i + 1 < value.length() - 1) {
					c = value.charAt(++i);
				}
				sb.append(c);
			}
			return sb.toString();
		}
		if ("number".equals(columnType) && value.matches("-?\\d+(\\.\\d+)?")) {
			// Trailing zeros are removed, e.g. "1.00" gives "1" and "0.50" gives "0.5".
			// toPlainString keeps "100" from becoming "1E+2".
			return new BigDecimal(value).stripTrailingZeros().toPlainString();
		}
		// Other values, such as CURRENT_TIMESTAMP or a non-numeric default on a number column, are
		// returned unchanged.
		return value;
	}

}
