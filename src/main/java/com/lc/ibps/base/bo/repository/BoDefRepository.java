/*
 * Repository contract for business-object definitions. It covers lookups by id, code, version or
 * form, existence checks on codes, conversion of a definition to and from text in a given data
 * format, and export of definitions to a file.
 */
package com.lc.ibps.base.bo.repository;

import java.util.List;
import java.util.Map;

import org.springframework.data.util.Pair;

import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.model.CheckCodeVo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.framework.repository.IRepository;

/**
 * <pre>
 * 描述：业务对象定义 仓库接口
 * </pre>
 */
public interface BoDefRepository extends IRepository<String, BoDefPo> {

	Class<BoDefPo> getPoClass();

	/**
	 * 按定义ID取定义（含属性与子定义）
	 */
	BoDefPo getByDefId(String defId);

	boolean isExistsCode(String code, String isMain, String id);

	boolean isExistsCode(String code, String isMain, String pid, String id);

	boolean isExists(String dsAlias, String code, String isMain, String id);

	boolean isExists(BoDefPo po);

	Map<String, Boolean> isExistsOfMap(CheckCodeVo checkCodeVo);

	/**
	 * Returns the existence flag paired with an accompanying value.
	 */
	Pair<Boolean, Object> isExistsOfPair(BoDefPo po);

	/**
	 * 编码的版本数
	 */
	Integer getVersionCountCode(String code);

	BoDefPo getByCodeWithoutSub(String code);

	/**
	 * 按编码取主版本定义
	 */
	BoDefPo getByCode(String code);

	/**
	 * 按编码和版本取定义
	 */
	BoDefPo getByCode(String code, int version);

	BoDefPo loadSubWithoutAttrByCode(String code, int version);

	/**
	 * 导出定义到文件
	 */
	void exportBo(List<String> idList, String realFilePath);

	BoDefPo loadAttr(BoDefPo boDefPo);

	/**
	 * Writes the definition as text in the given data format; parse reads such text back in the
	 * same format.
	 */
	String load(BoDefPo boDef, DataFormat dataFormat);

	BoDefPo parse(String str, DataFormat dataFormat);

	List<BoDefPo> findById(String id, String dataType);

	List<BoDefPo> findByCode(String code);

	List<BoDefPo> findByCode(String code, String dataType);

	List<BoDefPo> findByCode(String code, int version, String dataType);

	BoDefPo getByFormId(String formId);

}
