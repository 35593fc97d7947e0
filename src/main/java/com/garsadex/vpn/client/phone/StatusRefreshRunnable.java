/*
 * Calls showRootDeniedDialog on the task's activity; StatusRefreshTask posts this runnable to the
 * UI thread.
 */
package com.garsadex.vpn.client.phone;

class StatusRefreshRunnable implements Runnable {
	final StatusRefreshTask task ;
	
	StatusRefreshRunnable(StatusRefreshTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		this.task.activity.showRootDeniedDialog();
	}
}
