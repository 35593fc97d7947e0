/*
 * Reasons recorded for a logout, where NONE means no reason applies.
 */
package com.garsadex.vpn.client.model.svpn;

public enum LogoutReason {
	NONE, L3VPN_LOGOUT, ACTIVE_LOGOUT, SVR_CMD_LOGOUT, VPN_MODE_CHANGE_LOGOUT, VPN_REVOKE_LOGOUT, MDM_ENABLE_LOGOUT,
	DEVICE_ILLEGAL_LOGOUT,
}
