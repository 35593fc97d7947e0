/*
 * MDM status: NONE by default, or MDM_ENABLE.
 */
package com.garsadex.vpn.client.model.svpn;

public enum MdmState {
	NONE, MDM_ENABLE,
}
