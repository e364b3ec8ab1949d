/*
 * Spring wiring for the program: one routing DataSource feeds the schema initializer, the
 * transaction manager, JdbcTemplate and the MyBatis session template, so JDBC and MyBatis work
 * inside the same transactions. J2Cache is built from keys in ibps.properties, and components are
 * found by scanning com.lc.ibps.
 */
package com.lc.ibps.config;

import java.util.Properties;

import javax.sql.DataSource;

import org.apache.ibatis.session.LocalCacheScope;
import org.apache.ibatis.type.JdbcType;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.init.DataSourceInitializer;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

import com.lc.ibps.base.datasource.config.IDataSource;
import com.lc.ibps.base.datasource.dynamic.DynamicDataSource;

import net.oschina.j2cache.CacheChannel;
import net.oschina.j2cache.J2CacheBuilder;
import net.oschina.j2cache.J2CacheConfig;

/**
 * <pre>
 * 描述：程序的Spring配置：数据源、MyBatis、事务、J2Cache、配置文件和表结构
 * </pre>
 */
@Configuration
@ComponentScan("com.lc.ibps")
@PropertySource("classpath:ibps.properties")
@EnableTransactionManagement(proxyTargetClass = true)
public class IbpsConfig {

	/**
	 * 按DbContextHolder切换的数据源
	 */
	@Bean
	public DataSource dataSource(IDataSource idataSource) {
		DynamicDataSource dataSource = new DynamicDataSource();
		// The target map comes from IDataSource; DynamicDataSource decides at lookup time which
		// entry serves each connection request.
		dataSource.setTargetDataSources(idataSource.getDataSources());
		return dataSource;
	}

	/**
	 * 表不存在时建立BO模块的表
	 */
	@Bean
	public DataSourceInitializer schemaInitializer(DataSource dataSource) {
		DataSourceInitializer initializer = new DataSourceInitializer();
		initializer.setDataSource(dataSource);
		// schema.sql runs against the routing data source when this bean initializes, so it runs
		// on every application start.
		initializer.setDatabasePopulator(new ResourceDatabasePopulator(new ClassPathResource("schema.sql")));
		return initializer;
	}

	@Bean
	public PlatformTransactionManager transactionManager(DataSource dataSource) {
		return new DataSourceTransactionManager(dataSource);
	}

	@Bean
	public JdbcTemplate jdbcTemplate(DataSource dataSource) {
		return new JdbcTemplate(dataSource);
	}

	@Bean
	public SqlSessionTemplate sqlSessionTemplate(DataSource dataSource) throws Exception {
		org.apache.ibatis.session.Configuration configuration = new org.apache.ibatis.session.Configuration();
		// Maps column names such as create_by to properties such as createBy.
		configuration.setMapUnderscoreToCamelCase(true);
		// Null columns still call setters or put keys, so result maps keep null-valued entries.
		configuration.setCallSettersOnNulls(true);
		// Null parameters are bound as JDBC NULL instead of the MyBatis default OTHER, which some
		// drivers reject.
		configuration.setJdbcTypeForNull(JdbcType.NULL);
		// Limits the MyBatis session cache to a single statement, so repeated selects in one
		// transaction query the database again.
		configuration.setLocalCacheScope(LocalCacheScope.STATEMENT);
		SqlSessionFactoryBean factory = new SqlSessionFactoryBean();
		factory.setDataSource(dataSource);
		factory.setConfiguration(configuration);
		// Statements are found by namespace plus id, matching how MyBatisDaoImpl builds statement
		// ids from PO class names.
		factory.setMapperLocations(new PathMatchingResourcePatternResolver().getResources("classpath*:mapper/*.xml"));
		return new SqlSessionTemplate(factory.getObject());
	}

	/**
	 * J2Cache：配置中j2cache.*和caffeine.*的项
	 */
	@Bean(destroyMethod = "close")
	public CacheChannel cacheChannel(Environment env) {
		Properties properties = new Properties();
		// Only these six keys are copied; getRequiredProperty throws IllegalStateException for a
		// missing one, which fails startup.
		for (String key : new String[] { "j2cache.broadcast", "j2cache.L1.provider_class", "j2cache.L2.provider_class",
				"j2cache.serialization", "caffeine.region.default", "caffeine.region.ibps.bo" }) {
			properties.setProperty(key, env.getRequiredProperty(key));
		}
		return J2CacheBuilder.init(J2CacheConfig.initFromConfig(properties)).getChannel();
	}

}
