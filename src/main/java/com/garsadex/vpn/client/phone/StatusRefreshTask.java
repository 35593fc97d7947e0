/*
 * Timer task that posts a StatusRefreshRunnable to the activity's UI thread on each run, because
 * Timer runs tasks on its own background thread.
 */
package com.garsadex.vpn.client.phone;

import java.util.TimerTask;

class StatusRefreshTask extends TimerTask {
	final ServiceStatusActivity activity ;
	
	StatusRefreshTask(ServiceStatusActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.runOnUiThread(new StatusRefreshRunnable(this));
	}
}
