/*
 * Runs StatusChecker.check on its own thread, keeping the blocking status check off the caller's
 * thread.
 */
package com.garsadex.vpn.client.phone.vpn;

class StatusCheckThread extends Thread {
	final VpnWrapper owner;

	StatusCheckThread(VpnWrapper owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.statusChecker.check();
	}
}
