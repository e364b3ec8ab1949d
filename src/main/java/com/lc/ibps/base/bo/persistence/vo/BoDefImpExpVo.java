/*
 * Carries the business-object definitions and their relations that are exported to text or
 * imported from it. Both lists start empty, and the setters turn null into a new empty list. The
 * add methods append entries while skipping ones already present.
 */
package com.lc.ibps.base.bo.persistence.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;

/**
 * <pre>
 * 描述：业务对象定义导入导出对象
 * </pre>
 */
public class BoDefImpExpVo implements Serializable {

	private static final long serialVersionUID = 6829328696764444977L;

	/** 业务对象定义列表 */
	protected List<BoDefPo> boDefList = new ArrayList<BoDefPo>();
	/** 业务对象定义关系列表 */
	protected List<BoDefRelPo> boDefRelList = new ArrayList<BoDefRelPo>();

	/**
	 * Returns the live list, so changes the caller makes to it change this object.
	 */
	public List<BoDefPo> getBoDefList() {
		return boDefList;
	}

	public void setBoDefList(List<BoDefPo> boDefList) {
		this.boDefList = boDefList == null ? new ArrayList<BoDefPo>() : boDefList;
	}

	public List<BoDefRelPo> getBoDefRelList() {
		return boDefRelList;
	}

	public void setBoDefRelList(List<BoDefRelPo> boDefRelList) {
		this.boDefRelList = boDefRelList == null ? new ArrayList<BoDefRelPo>() : boDefRelList;
	}

	/**
	 * 添加业务对象定义，已有相同ID的定义时不添加
	 */
	public void addBoDef(BoDefPo boDef) {
		if (boDef == null) {
			return;
		}
		if (boDefList == null) {
			boDefList = new ArrayList<BoDefPo>();
		}
		// A definition with a null id is never treated as a duplicate and is always appended.
		String id = boDef.getId();
		if (id != null) {
			for (BoDefPo po : boDefList) {
				if (po != null && id.equals(po.getId())) {
					return;
				}
			}
		}
		boDefList.add(boDef);
	}

	/**
	 * 添加业务对象定义关系，已有的不重复添加
	 */
	public void addBoDefRelList(List<BoDefRelPo> list) {
		if (list == null) {
			return;
		}
		if (boDefRelList == null) {
			boDefRelList = new ArrayList<BoDefRelPo>();
		}
		for (BoDefRelPo rel : list) {
			// Duplicates are judged with List.contains, so by BoDefRelPo.equals; null entries are
			// dropped.
			if (rel != null && !boDefRelList.contains(rel)) {
				boDefRelList.add(rel);
			}
		}
	}

}
