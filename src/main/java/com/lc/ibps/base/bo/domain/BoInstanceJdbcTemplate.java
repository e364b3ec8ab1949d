/*
 * Extends BoInstaneHelper so its save and remove SQL builders emit plain JDBC "?" placeholders and
 * can run against a per-thread data source. After injection, the inherited handler is wrapped so
 * the named-parameter flag is never set. Each create… override runs the matching inherited gen…
 * method through executeOnDataSource. That method switches to the alias stored by setDsAliasLocal
 * and restores the previous data source afterwards. The alias stays on the thread until
 * removeDsAliasLocal is called, so callers pair the two around their create calls.
 */
package com.lc.ibps.base.bo.domain;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.PostConstruct;

import org.springframework.data.util.Pair;
import org.springframework.stereotype.Service;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.lc.ibps.base.bo.handler.PhysicalTableDataHandler;
import com.lc.ibps.base.bo.helper.BoInstaneHelper;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.datasource.util.DbUtil;

/**
 * <pre>
 * 描述：以JDBC“?”占位符生成业务数据保存、删除SQL（租户数据源使用）
 * SQL同BoInstaneHelper的gen…方法；当前线程设置了数据源别名（setDsAliasLocal）时，在该数据源上生成。
 * </pre>
 */
@Service
public class BoInstanceJdbcTemplate extends BoInstaneHelper {

	/**
	 * 当前线程的数据源别名
	 */
	private static final ThreadLocal<String> DS_ALIAS_LOCAL = new TransmittableThreadLocal<String>();

	/**
	 * 以忽略命名参数标记的Handler替换继承的Handler，使生成的SQL使用“?”占位符
	 */
	@PostConstruct
	public void initPhysicalTableDataHandler() {
		// The instanceof check keeps repeated calls from stacking one wrapper on another.
		if (!(physicalTableDataHandler instanceof JdbcPhysicalTableDataHandler)) {
			// Replaces the inherited field, so inherited code in this bean that reads the field
			// gets the wrapper.
			physicalTableDataHandler = new JdbcPhysicalTableDataHandler(physicalTableDataHandler);
		}
	}

	public void setDsAliasLocal(String alias) {
		// Stored in a TransmittableThreadLocal, so the alias also travels to tasks that TTL passes
		// on from this thread.
		DS_ALIAS_LOCAL.set(alias);
	}

	public void removeDsAliasLocal() {
		// Without this, the alias would stay on a pooled thread and redirect later calls on it.
		DS_ALIAS_LOCAL.remove();
	}

	@Override
	public Pair<List<String>, Pair<SqlMapVo, Map<String, List<Object[]>>>> createSaveBoData2TableSql(String saveMode, DataObjectModel dataObject) {
		// Runs the inherited builder on the alias data source when one is set, otherwise on the
		// thread's current one.
		return executeOnDataSource(() -> genSaveBoData2TableSql(saveMode, dataObject));
	}

	@Override
	public Pair<SqlMapVo, Map<String, List<Object[]>>> createSaveBoData2TableSql(List<String> list, DataObjectModel dataObject) {
		// Same routing as above for the overload that takes a prepared list.
		return executeOnDataSource(() -> genSaveBoData2TableSql(list, dataObject));
	}

	@Override
	public Map<String, List<Object[]>> createRemoveDataObjectSql(String saveMode, String code, Integer version, String[] ids) {
		// Builds the remove SQL for the given ids under the same data source routing.
		return executeOnDataSource(() -> genRemoveDataObjectSql(saveMode, code, version, ids));
	}

	@Override
	public Map<String, List<Object[]>> createRemoveDataObjectByLogicSql(String saveMode, String code, Integer version, String[] ids, boolean isOpenEsSyncOnline) {
		// The logical-remove variant passes the sync flag through to the inherited builder
		// unchanged.
		return executeOnDataSource(() -> genRemoveDataObjectByLogicSql(saveMode, code, version, ids, isOpenEsSyncOnline));
	}

	/**
	 * 设置了数据源别名时切换到该数据源执行，结束后恢复线程原来的数据源
	 */
	private <T> T executeOnDataSource(Supplier<T> action) {
		String alias = DS_ALIAS_LOCAL.get();
		// A null or blank alias means no switch at all, and the holder is left untouched.
		if (StringUtil.isBlank(alias)) {
			return action.get();
		}
		// The current alias and type are captured before switching so they can be restored, even
		// when the builder throws.
		String previousAlias = DbContextHolder.getDataSource();
		String previousDbType = DbContextHolder.getDbType();
		try {
			// The database type is looked up from the alias, so the holder's type matches the
			// target source.
			DbContextHolder.setDataSource(alias, DbUtil.getDBtypeByAliases(alias));
			return action.get();
		} finally {
			// When nothing was set before, the holder is cleared instead of having nulls written
			// back, leaving the thread as it was found.
			if (previousAlias == null && previousDbType == null) {
				DbContextHolder.clearDataSource();
			} else {
				DbContextHolder.setDataSource(previousAlias, previousDbType);
			}
		}
	}

	/**
	 * 忽略设置命名参数标记，其余操作交给原Handler
	 */
	private static class JdbcPhysicalTableDataHandler implements PhysicalTableDataHandler {

		/**
		 * Every call except setting the named-parameter flag is forwarded to this handler.
		 */
		private final PhysicalTableDataHandler delegate;

		JdbcPhysicalTableDataHandler(PhysicalTableDataHandler delegate) {
			this.delegate = delegate;
		}

		@Override
		public void setMybatisNamedParamter() {
			// 使用“?”占位符，不设置命名参数标记
		}

		@Override
		public void removeMybatisNamedParamter() {
			// Clearing is still forwarded, so a flag set earlier on this thread is removed and "?"
			// placeholders result.
			delegate.removeMybatisNamedParamter();
		}

		@Override
		public SqlMapVo genSqlMap(BoTablePo boTable, String bizId) {
			// The query builders are forwarded unchanged; with the flag never set, the original
			// handler produces "?" placeholders.
			return delegate.genSqlMap(boTable, bizId);
		}

		@Override
		public SqlMapVo genSqlMap(BoTablePo boTable, String bizId, boolean isMaster) {
			return delegate.genSqlMap(boTable, bizId, isMaster);
		}

		@Override
		public SqlMapVo genCountSqlMap(BoTablePo boTable, String bizId, boolean isMaster) {
			return delegate.genCountSqlMap(boTable, bizId, isMaster);
		}

		@Override
		public List<SqlMapVo> genSqlMap(BoTablePo boTable, Map<String, Object> instDataMap, String saveMode, Map<String, Object> extAttr) {
			return delegate.genSqlMap(boTable, instDataMap, saveMode, extAttr);
		}

	}

}
