package com.lc.ibps.dataset.service;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.bo.service.IDatasetRefService;

/**
 * <pre>
 * 描述：替身（stand-in），代替平台的数据集模块：被数据集引用的表由配置dataset.ref.tables列出
 * </pre>
 */
@Service
public class DatasetRefServiceStub implements IDatasetRefService {

	@Value("${dataset.ref.tables:}")
	private String[] refTables;

	@Override
	public boolean isRefTable(String tableName) {
		return Arrays.stream(refTables).anyMatch(table -> table.trim().equalsIgnoreCase(tableName));
	}

}
