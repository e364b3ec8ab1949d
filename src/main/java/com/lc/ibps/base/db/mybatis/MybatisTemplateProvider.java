/*
 * Runs ad-hoc SQL text through MyBatis. On first use, the SQL is registered as a mapped statement
 * in the shared Configuration under an id built from the command type and the SQL's MD5 hash.
 * Placeholders are rewritten to JDBC ? marks and bound by name to a map built from the parameter
 * array. Both query and execute go through getStatement and toParameter before calling
 * SqlSessionTemplate.
 */
package com.lc.ibps.base.db.mybatis;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.ibatis.builder.StaticSqlSource;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.type.JdbcType;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.stereotype.Component;
import org.springframework.util.DigestUtils;

/**
 * <pre>
 * 描述：经MyBatis执行生成的SQL：参数写作#{p0}、#{p1,jdbcType=…}或?，按顺序绑定
 * </pre>
 */
@Component
public class MybatisTemplateProvider {

	/**
	 * Group 1 captures the parameter number and group 2 the optional JDBC type name; the other
	 * alternative matches a bare ?.
	 */
	private static final Pattern PARAMETER = Pattern.compile("#\\{p(\\d+)(?:,jdbcType=(\\w+))?\\}|\\?");

	@Resource
	private SqlSessionTemplate sqlSessionTemplate;

	/**
	 * 查询，每行为列名到值的Map
	 */
	public List<?> query(String sql, Object[] params) {
		return sqlSessionTemplate.selectList(getStatement(sql, SqlCommandType.SELECT), toParameter(params));
	}

	/**
	 * 执行增删改语句，返回影响的行数
	 */
	public int execute(String sql, Object[] params) {
		return sqlSessionTemplate.update(getStatement(sql, SqlCommandType.UPDATE), toParameter(params));
	}

	private Map<String, Object> toParameter(Object[] params) {
		Map<String, Object> parameter = new HashMap<>();
		for (int i = 0; params != null && i < params.length; i++) {
			// params[i] is stored under the name "p" + i, which the parsed placeholders refer to.
			// A null array gives an empty map.
			parameter.put("p" + i, params[i]);
		}
		return parameter;
	}

	private String getStatement(String sql, SqlCommandType type) {
		Configuration configuration = sqlSessionTemplate.getConfiguration();
		// For example, a SELECT gives "SELECT" followed by 32 hex digits. Identical SQL text
		// reuses one statement, while the same text under the other command type is registered
		// separately.
		String id = type + DigestUtils.md5DigestAsHex(sql.getBytes(StandardCharsets.UTF_8));
		// Locking the shared Configuration makes the check and the add one atomic step, so two
		// threads cannot both register the same id, which MyBatis would reject.
		synchronized (configuration) {
			if (configuration.hasStatement(id, false)) {
				return id;
			}
			List<ParameterMapping> mappings = new ArrayList<>();
			StringBuffer jdbcSql = new StringBuffer();
			Matcher matcher = PARAMETER.matcher(sql);
			while (matcher.find()) {
				// A bare ? takes the count of placeholders found so far, so "a = ? AND b = ?"
				// binds p0 and p1. #{p2} binds params[2] wherever it appears.
				String property = matcher.group(1) == null ? "p" + mappings.size() : "p" + matcher.group(1);
				mappings.add(new ParameterMapping.Builder(configuration, property, Object.class).jdbcType(toJdbcType(matcher.group(2))).build());
				matcher.appendReplacement(jdbcSql, "?");
			}
			matcher.appendTail(jdbcSql);
			// An empty HashMap result map leaves the columns to auto-mapping, so each row comes
			// back as a map from column name to value.
			ResultMap resultMap = new ResultMap.Builder(configuration, id + "-Inline", HashMap.class, new ArrayList<>()).build();
			configuration.addMappedStatement(new MappedStatement.Builder(configuration, id,
					new StaticSqlSource(configuration, jdbcSql.toString(), mappings), type).resultMaps(List.of(resultMap)).build());
		}
		return id;
	}

	private JdbcType toJdbcType(String name) {
		if (name == null) {
			return null;
		}
		// The type name is upper-cased, e.g. "varchar" becomes VARCHAR; an unknown name throws
		// IllegalArgumentException.
		return JdbcType.valueOf(name.toUpperCase());
	}

}
