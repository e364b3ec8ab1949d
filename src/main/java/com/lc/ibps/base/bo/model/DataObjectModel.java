/*
 * Holds one business object's data as a mutable ordered map, plus save metadata. The data is read
 * by dotted paths resolved against the definition set through setBoDef. The definition's code
 * drives three things: unwrapping {code: data} inputs, dropping a leading code segment from paths,
 * and the key used by instData2Map. Set the definition before loading or querying data; without it
 * nothing is unwrapped and no path prefix is stripped. Tenant and user IDs are read from the
 * current context on each call rather than stored.
 */
package com.lc.ibps.base.bo.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;

/**
 * <pre>
 * 描述：业务数据对象模型
 * 数据为主对象的数据：属性编码 → 值；子对象编码 → Map（一对一）或 Map 的列表（一对多）。
 * 路径以“.”分隔编码，首段等于业务对象编码时跳过，如“order.id”与“id”都取属性id。
 * </pre>
 */
public class DataObjectModel implements Serializable {

	private static final long serialVersionUID = -3262715738392186357L;

	/**
	 * getDataType returns this constant, so every model reports json, the only type
	 * BoModelAdapterFactory accepts.
	 */
	private static final String DATA_TYPE = "json";

	/** 业务对象定义 */
	private BoDefPo boDef;
	/** 业务对象定义ID */
	private String defId;
	/** 保存方式 */
	private String saveType;
	/** 数据主键 */
	private String id;
	/** 数据版本 */
	private int version;
	/** 属性名 */
	private String attrName;
	/** 是否启用控件转换 */
	private boolean controlTransferEnabled;
	/** 操作IP */
	private String optIp;
	/** 数据状态 */
	private String dataStatus;
	/** 操作类型：add、update，未指定时按数据是否存在判断 */
	private String operationMode;
	/** 主对象数据 */
	private final LinkedHashMap<String, Object> data = new LinkedHashMap<String, Object>();

	public BoDefPo getBoDef() {
		return boDef;
	}

	public void setBoDef(BoDefPo boDef) {
		this.boDef = boDef;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public void setSaveType(String saveType) {
		this.saveType = saveType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

	public boolean isControlTransferEnabled() {
		return controlTransferEnabled;
	}

	public void setControlTransferEnabled(boolean controlTransferEnabled) {
		this.controlTransferEnabled = controlTransferEnabled;
	}

	public String getOptIp() {
		return optIp;
	}

	public void setOptIp(String optIp) {
		this.optIp = optIp;
	}

	public String getDataStatus() {
		return dataStatus;
	}

	public void setDataStatus(String dataStatus) {
		this.dataStatus = dataStatus;
	}

	public String getOperationMode() {
		return operationMode;
	}

	public void setOperationMode(String operationMode) {
		this.operationMode = operationMode;
	}

	public String getDataType() {
		return DATA_TYPE;
	}

	/**
	 * 主对象数据（即模型持有的Map本身）
	 */
	public Map<String, Object> getData() {
		return data;
	}

	/**
	 * 以JSON替换数据，JSON可为数据本身或以业务对象编码包装的数据；为空时数据置空
	 */
	public void setData(String json) {
		// Parsing and unwrapping happen before clearing, so if parsing throws, the current data is
		// kept.
		Map<String, Object> map = unwrapData(JacksonUtil.toMap(json));
		// Clearing and refilling keeps the same map instance, which earlier getData or
		// instData2Map results still point to.
		data.clear();
		data.putAll(map);
	}

	/**
	 * 去掉业务对象编码的包装：唯一的键等于业务对象编码时取其值，值为字符串时按JSON解析
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> unwrapData(Map<String, Object> map) {
		if (map == null) {
			return new LinkedHashMap<String, Object>();
		}
		String code = getCode();
		// Only a single-key map whose key equals the code counts as a wrapper. For example, with
		// code "order", {order: {...}} is unwrapped, while {order: {...}, id: 1} is returned as it
		// is.
		if (map.size() != 1 || code == null || !map.containsKey(code)) {
			return map;
		}
		Object value = map.get(code);
		// A null wrapped value gives a new empty map.
		if (value == null) {
			return new LinkedHashMap<String, Object>();
		}
		if (value instanceof Map) {
			return (Map<String, Object>) value;
		}
		// A string value is read as JSON text: the value '{"id":1}' yields {id=1}, and a null
		// parse result yields an empty map.
		if (value instanceof String) {
			Map<String, Object> parsed = JacksonUtil.toMap((String) value);
			return parsed == null ? new LinkedHashMap<String, Object>() : parsed;
		}
		// Any other value type, such as a list, leaves the whole map, wrapper included, returned
		// unchanged.
		return map;
	}

	public boolean isEmpty() {
		return data.isEmpty();
	}

	/**
	 * {业务对象编码: 数据}，其中数据即模型持有的Map
	 */
	public Map<String, Object> instData2Map() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		// The live data map is put, not a copy, so later changes to the model show through this
		// result.
		map.put(getCode(), data);
		return map;
	}

	/**
	 * 按路径取值，取不到时返回null
	 */
	@SuppressWarnings("unchecked")
	public Object get(String path) {
		String[] codes = parsePath(path);
		// A blank path gives no segments and therefore null.
		if (codes.length == 0) {
			return null;
		}
		Object value = data;
		for (String code : codes) {
			// A segment reached through a non-map value, such as the list held by one-to-many
			// data, ends the walk with null; lists cannot be indexed by a path.
			if (!(value instanceof Map)) {
				return null;
			}
			value = ((Map<String, Object>) value).get(code);
		}
		return value;
	}

	/**
	 * 按路径取值的文本，取不到时返回null
	 */
	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	/**
	 * 按路径（子对象编码）取子对象定义，找不到时返回null
	 */
	public BoDefPo getSubBoDefByPath(String path) {
		String[] codes = parsePath(path);
		// Each segment picks a sub-definition by code under the previous one. For example, with
		// root code order, "order.items" looks up items under the root definition.
		if (boDef == null || codes.length == 0) {
			return null;
		}
		BoDefPo current = boDef;
		for (String code : codes) {
			current = getSubBoDef(current, code);
			if (current == null) {
				return null;
			}
		}
		return current;
	}

	/**
	 * 在路径处放入子数据对象模型的数据列表
	 */
	@SuppressWarnings("unchecked")
	public void setDataObjects(String path, List<DataObjectModel> list) {
		String[] codes = parsePath(path);
		Map<String, Object> parent = data;
		// The path must be non-blank, and every segment but the last must already hold a map in
		// the data, or this loop and the put fail.
		for (int i = 0; i < codes.length - 1; i++) {
			parent = (Map<String, Object>) parent.get(codes[i]);
		}
		// Each child model's live data map goes into a new list, replacing any value already at
		// the last segment.
		parent.put(codes[codes.length - 1], list.stream().map(DataObjectModel::getData).collect(Collectors.toList()));
	}

	public String getTenantId() {
		return TenantContext.getCurrentTenantId();
	}

	public String getCurUserId() {
		return ContextUtil.getCurrentUserId();
	}

	private String getCode() {
		return boDef == null ? null : boDef.getCode();
	}

	/**
	 * 拆分路径；多于一段且首段等于业务对象编码时去掉首段
	 */
	private String[] parsePath(String path) {
		if (StringUtil.isBlank(path)) {
			return new String[0];
		}
		// The path is trimmed and split on literal dots; the backslash keeps the dot from acting
		// as a regex wildcard.
		String[] codes = path.trim().split("\\.");
		String code = getCode();
		// Only a path with several segments loses its leading code, so a lone segment equal to the
		// code stays an attribute name. With code order, "order.id" gives [id] and "order" gives
		// [order].
		if (codes.length > 1 && code != null && code.equals(codes[0])) {
			String[] rest = new String[codes.length - 1];
			System.arraycopy(codes, 1, rest, 0, rest.length);
			return rest;
		}
		return codes;
	}

	private BoDefPo getSubBoDef(BoDefPo parent, String code) {
		// The first sub-definition with an equal code wins; the parent's sub-definition list must
		// not be null.
		return parent.getSubDefList().stream().filter(sub -> code.equals(sub.getCode())).findFirst().orElse(null);
	}

}
