/*
 * Hands out JdbcTemplate instances per data-source alias and runs plain JDBC statements on a
 * template the caller supplies. For the alias that DynamicDataSource currently routes to, it
 * returns the injected shared template. Every other alias gets its own template, built once from
 * IDataSource and kept in a concurrent map for the life of this bean.
 */
package com.lc.ibps.base.db.jdbc;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.stereotype.Component;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.config.IDataSource;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.datasource.dynamic.DynamicDataSource;
import com.lc.ibps.base.saas.context.TenantContext;

/**
 * <pre>
 * 描述：按数据源别名提供JdbcTemplate并执行以?为占位符的SQL
 * </pre>
 */
@Component
public class JdbcTemplateProvider {

	@Resource
	private IDataSource idataSource;
	@Resource
	private DynamicDataSource dataSource;
	@Resource
	private JdbcTemplate jdbcTemplate;

	/**
	 * Holds one template per alias, created on first request; entries are never removed.
	 */
	private final Map<String, JdbcTemplate> jdbcTemplates = new ConcurrentHashMap<>();

	/**
	 * 别名为空时取默认数据源；是路由数据源当前的别名时经路由数据源，以加入当前事务
	 */
	public JdbcTemplate getJdbcTemplate(String dsAlias) {
		String alias = StringUtil.isBlank(dsAlias) ? DataSourceUtil.getDefaultDsAlias() : dsAlias;
		// determineCurrentLookupKey reads the calling thread's DbContextHolder alias, so the
		// result depends on which thread calls.
		if (alias.equals(dataSource.determineCurrentLookupKey())) {
			return jdbcTemplate;
		}
		// computeIfAbsent builds at most one template per alias, even under concurrent calls. An
		// alias with no data source makes the JdbcTemplate constructor throw
		// IllegalArgumentException, and nothing is cached for it.
		return jdbcTemplates.computeIfAbsent(alias, key -> new JdbcTemplate(idataSource.getDataSource(key)));
	}

	/**
	 * 插入一行并返回数据库生成的自增主键
	 */
	public int insertAndGetAutoIncrementId(JdbcTemplate jdbcTemplate, String sql, Object[] params) {
		KeyHolder keyHolder = new GeneratedKeyHolder();
		jdbcTemplate.update(connection -> {
			// RETURN_GENERATED_KEYS asks the driver to report the auto-increment value. Parameters
			// bind by position, params[0] to the first ?, and params must not be null.
			PreparedStatement ps = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			return ps;
		}, keyHolder);
		// KeyHolder.getKey expects a single generated key column; intValue narrows a long key to
		// an int.
		return keyHolder.getKey().intValue();
	}

	public SqlRowSet queryForRowSetByPrimary(JdbcTemplate jdbcTemplate, String sql, Object[] params) {
		return jdbcTemplate.queryForRowSet(sql, params);
	}

	/**
	 * 使用租户数据源时在该别名的数据源上查询，否则用给定的JdbcTemplate
	 */
	public SqlRowSet queryForRowSetByPrimary4Tenant(String dsAlias, JdbcTemplate jdbcTemplate, String sql, Object[] params) {
		JdbcTemplate template = TenantContext.isTenantDatasource() ? getJdbcTemplate(dsAlias) : jdbcTemplate;
		return queryForRowSetByPrimary(template, sql, params);
	}

}
