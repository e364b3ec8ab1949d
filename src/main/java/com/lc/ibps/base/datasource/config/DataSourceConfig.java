/*
 * Builds one pooled MariaDB data source for each alias listed in configuration, during
 * construction by Spring, and stores each alias's database type next to it. The interface methods
 * answer lookups by alias from these two maps, and only the constructor fills them.
 */
package com.lc.ibps.base.datasource.config;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.mariadb.jdbc.MariaDbPoolDataSource;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * <pre>
 * 描述：从配置读取的数据源：db.aliases列出别名，db.&lt;别名&gt;.url/username/password/dbType
 * </pre>
 */
@Component
public class DataSourceConfig implements IDataSource {

	/**
	 * Keys and values are typed as Object, which is the map shape that AbstractRoutingDataSource
	 * takes for its target data sources. Insertion order follows db.aliases.
	 */
	private final Map<Object, Object> dataSources = new LinkedHashMap<>();
	private final Map<String, String> dbTypes = new LinkedHashMap<>();

	public DataSourceConfig(Environment env) throws java.sql.SQLException {
		// Aliases are comma-separated and trimmed, e.g. "main, report" gives "main" and "report".
		// A missing db.aliases or db.<alias>.url makes startup fail with IllegalStateException.
		for (String alias : env.getRequiredProperty("db.aliases").split(",")) {
			alias = alias.trim();
			String prefix = "db." + alias + ".";
			MariaDbPoolDataSource dataSource = new MariaDbPoolDataSource(env.getRequiredProperty(prefix + "url"));
			dataSource.setUser(env.getProperty(prefix + "username", ""));
			dataSource.setPassword(env.getProperty(prefix + "password", ""));
			// A repeated alias replaces the earlier entry in both maps.
			dataSources.put(alias, dataSource);
			// When dbType is not configured, the type is "mysql".
			dbTypes.put(alias, env.getProperty(prefix + "dbType", "mysql"));
		}
	}

	@Override
	public String getDbType(String alias) {
		return dbTypes.get(alias);
	}

	@Override
	public DataSource getDataSource(String alias) {
		return (DataSource) dataSources.get(alias);
	}

	@Override
	public Map<Object, Object> getDataSources() {
		// Returns the field itself, so any change a caller makes is also seen by this bean.
		return dataSources;
	}

}
