/*
 * Repository contract for business-object instance data. It builds DataObjectModel trees from a
 * definition code, an optional version and raw data, and loads saved data by save mode and
 * business id. It also reads and writes child models under a key and produces the SQL that removes
 * records.
 */
package com.lc.ibps.base.bo.repository;

import java.util.List;
import java.util.Map;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;
import com.lc.ibps.base.framework.repository.IRepository;

/**
 * <pre>
 * 描述：业务对象实例 仓库接口
 * </pre>
 */
public interface BoInstanceRepository extends IRepository<String, BoInstancePo> {

	Class<BoInstancePo> getPoClass();

	String getInternalCacheName();

	/**
	 * The overloads below take an optional version and optional data in addition to the code.
	 */
	DataObjectModel getDataObjectModelByCode(String code);

	DataObjectModel getDataObjectModelByCode(String code, Integer version);

	DataObjectModel getDataObjectModelByCode(String code, Object data);

	DataObjectModel getDataObjectModelByCode(String code, Integer version, Object data);

	DataObjectModel getDataObjectModelFromDefData(BoDefPo boDef, Object data, String attrName);

	void mergeDataObjectModel(DataObjectModel dataObject, Object data);

	/**
	 * saveMode selects how the data is stored; DefaultFormDataExecutorStrategy passes "table" to
	 * hasData.
	 */
	DataObjectModel getDataObjectModel(String saveMode, String bizId, String code);

	DataObjectModel getDataObjectModel(String saveMode, String bizId, String code, Integer version);

	DataObjectModel getDataObjectModel(String saveMode, String bizId, String code, Integer version, String alias);

	/**
	 * 业务数据是否存在
	 */
	boolean hasData(String saveMode, String bizId, String code, Integer version);

	/**
	 * These read and write the child models of a model under a key; the plural form returns a
	 * list.
	 */
	DataObjectModel getDataObjectModel(DataObjectModel model, String key);

	List<DataObjectModel> getDataObjectModels(DataObjectModel model, String key);

	DataObjectModel createSubDataObjectModel(BoDefPo subBoDef, Object data);

	void putDataObjectModel(DataObjectModel model, String key, DataObjectModel item);

	void executeControlTransfer(DataObjectModel model);

	/**
	 * 创建删除记录的SQL
	 */
	Map<String, List<Object[]>> createRemoveDataObjectSql(String saveMode, String code, Integer version, String[] ids);

}
