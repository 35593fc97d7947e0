/*
 * Lets status-check threads run VpnWrapper.checkStatus one at a time.
 */
package com.garsadex.vpn.client.phone.vpn;

class StatusChecker {
	final VpnWrapper owner;

	StatusChecker(VpnWrapper owner) {
		this.owner = owner;
	}

	synchronized void check() {
		owner.checkStatus();
	}
}
