/*
 * Wraps a call to the activity's refreshScroller in a Runnable so it can be queued and run later.
 */
package com.garsadex.vpn.client.rdp.phone;

class RdpActivityRunnable implements Runnable {
	final RdpViewActivity activity;

	RdpActivityRunnable(RdpViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.refreshScroller();
	}
}
