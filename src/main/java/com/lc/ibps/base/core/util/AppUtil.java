/*
 * Exposes the Spring container to static code: Spring hands this component the context once
 * through setApplicationContext, and getBean and getProperty read it from a static field.
 */
package com.lc.ibps.base.core.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * <pre>
 * 描述：静态访问Spring容器的Bean与配置
 * </pre>
 */
@Component
public class AppUtil implements ApplicationContextAware {

	/**
	 * Every static call shares this field. It stays null until Spring has created this component,
	 * so earlier calls throw NullPointerException.
	 */
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}

	public static <T> T getBean(Class<T> clazz) {
		return context.getBean(clazz);
	}

	public static String getProperty(String key, String defaultValue) {
		return context.getEnvironment().getProperty(key, defaultValue);
	}

}
