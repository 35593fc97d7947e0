/*
 * Calls updateCounterIcon on the activity reached through its timer task; RcRefreshTimerTask posts
 * it with runOnUiThread.
 */
package com.garsadex.vpn.client.phone.resource;

class RcRefreshRunnable implements Runnable {

	final RcRefreshTimerTask task;

	RcRefreshRunnable(final RcRefreshTimerTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.activity.updateCounterIcon();
	}

}
