/*
 * Converts between JSON text and Java objects through one static ObjectMapper that is configured
 * when the class loads. Every method shares that mapper, and getMapper hands out the same
 * instance, so changing its settings changes the behaviour of all callers. Jackson's checked
 * JsonProcessingException is rethrown as IllegalArgumentException, which keeps the parser's
 * message and the original as its cause.
 */
package com.lc.ibps.base.core.util;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * <pre>
 * 描述：基于共享 ObjectMapper 的 JSON 工具，日期格式 yyyy-MM-dd HH:mm:ss
 * </pre>
 */
public class JacksonUtil {

	/**
	 * Unknown JSON properties are ignored instead of causing a failure. Date values are written as
	 * text in the given pattern rather than as epoch milliseconds.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
			.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
			.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

	public static ObjectMapper getMapper() {
		return MAPPER;
	}

	public static Map<String, Object> toMap(String json) {
		if (StringUtils.isBlank(json)) {
			// Null, empty or whitespace-only input gives a new empty map rather than an error.
			return new LinkedHashMap<>();
		}
		try {
			// LinkedHashMap keeps the keys in the order they appear in the JSON.
			return MAPPER.readValue(json, new TypeReference<LinkedHashMap<String, Object>>() {
			});
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public static String toJsonString(Object o) {
		try {
			return MAPPER.writeValueAsString(o);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * Builds a List type with clazz as the element type, so each array element is bound to clazz.
	 * For example, a two-object JSON array gives a two-element list.
	 */
	public static <T> List<T> getDTOList(String json, Class<T> clazz) {
		try {
			return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

}
