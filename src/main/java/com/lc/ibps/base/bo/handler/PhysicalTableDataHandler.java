package com.lc.ibps.base.bo.handler;

import java.util.List;
import java.util.Map;

import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;

/**
 * <pre>
 * 描述：物理表数据Handler，生成业务数据读写的SQL
 * </pre>
 */
public interface PhysicalTableDataHandler {

	/**
	 * 设置标记：当前线程生成MyBatis命名参数（#{pN}）
	 */
	void setMybatisNamedParamter();

	/**
	 * 清除标记：当前线程生成“?”占位符
	 */
	void removeMybatisNamedParamter();

	/**
	 * 按主键查询主表数据的SQL
	 */
	SqlMapVo genSqlMap(BoTablePo boTable, String bizId);

	/**
	 * 查询数据的SQL：主表按主键，子表按外键
	 */
	SqlMapVo genSqlMap(BoTablePo boTable, String bizId, boolean isMaster);

	/**
	 * 按主键判断数据是否存在的SQL
	 */
	SqlMapVo genCountSqlMap(BoTablePo boTable, String bizId, boolean isMaster);

	/**
	 * 保存（add/upd）或删除（del/del_logic）数据的SQL
	 */
	List<SqlMapVo> genSqlMap(BoTablePo boTable, Map<String, Object> instDataMap, String saveMode, Map<String, Object> extAttr);

}
