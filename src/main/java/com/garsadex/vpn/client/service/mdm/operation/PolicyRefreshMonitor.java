package com.garsadex.vpn.client.service.mdm.operation;

/**
 * Tells which command request types carry a new policy (InstallProfile, Settings, RefreshPolicy).
 */
public final class PolicyRefreshMonitor {
	private PolicyRefreshMonitor() {
	}

	public static boolean isPolicyRefresh(String requestType) {
		return "InstallProfile".equals(requestType) || "Settings".equals(requestType)
				|| "RefreshPolicy".equals(requestType);
	}
}
