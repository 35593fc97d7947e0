/*
 * Mutable holder of an MdmState, which reset returns to NONE.
 */
package com.garsadex.vpn.client.model.svpn;

public class MdmStateHolder {
	public MdmState mdmState = MdmState.NONE;

	public void reset() {
		mdmState = MdmState.NONE;
	}
}
