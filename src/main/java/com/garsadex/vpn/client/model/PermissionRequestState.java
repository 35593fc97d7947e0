package com.garsadex.vpn.client.model;

/**
 * Progress of the request for the VPN permission. REQUEST asks the UI to show the system prompt,
 * REQUESTING marks a prompt on screen, and ENABLE or REVOKE hold its answer.
 */
public enum PermissionRequestState {
	NONE,
	REQUEST,
	REQUESTING,
	ENABLE,
	REVOKE;
}
