/*
 * Holds the current tenant id, tenant record, portal-user flag and tenant-datasource flag for the
 * thread in TransmittableThreadLocal fields. Values set here follow into tasks run through
 * TTL-aware thread pools and stay until overwritten or, for the datasource flag, cleared.
 */
package com.lc.ibps.base.saas.context;

import java.util.Map;

import com.alibaba.ttl.TransmittableThreadLocal;

/**
 * <pre>
 * 描述：当前线程的租户上下文
 * </pre>
 */
public class TenantContext {

	private static final TransmittableThreadLocal<String> CURRENT_TENANT_ID = new TransmittableThreadLocal<>();
	private static final TransmittableThreadLocal<Map<String, Object>> TENANT = new TransmittableThreadLocal<>();
	private static final TransmittableThreadLocal<Boolean> PORTAL_USER = new TransmittableThreadLocal<>();
	private static final TransmittableThreadLocal<Boolean> TENANT_DATASOURCE = new TransmittableThreadLocal<>();

	public static String getCurrentTenantId() {
		return CURRENT_TENANT_ID.get();
	}

	public static void setCurrentTenantId(String tenantId) {
		CURRENT_TENANT_ID.set(tenantId);
	}

	public static Object getTenant() {
		return TENANT.get();
	}

	public static void setTenant(Map<String, Object> tenant) {
		TENANT.set(tenant);
	}

	public static boolean isPortalUser() {
		// An unset flag reads as false.
		return Boolean.TRUE.equals(PORTAL_USER.get());
	}

	public static void setPortalUser(boolean portalUser) {
		PORTAL_USER.set(portalUser);
	}

	public static boolean isTenantDatasource() {
		return Boolean.TRUE.equals(TENANT_DATASOURCE.get());
	}

	public static void setTenantDatasource(boolean tenantDatasource) {
		TENANT_DATASOURCE.set(tenantDatasource);
	}

	public static void clearTenantDatasource() {
		// Removes only the datasource flag; the tenant id, tenant record and portal flag keep
		// their values.
		TENANT_DATASOURCE.remove();
	}

}
