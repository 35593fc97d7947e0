/*
 * Initialization result: not yet run, succeeded, or failed.
 */
package com.garsadex.vpn.client.model.svpn;

public enum InitState {
	INIT_NONE,
	INIT_SUCCESS,
	INIT_FAILURE;
}
