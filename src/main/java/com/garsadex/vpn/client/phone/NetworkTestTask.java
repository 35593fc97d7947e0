/*
 * Timer task that, on each run, broadcasts the offline-unlock action with OFFLINEUNLOCK.KEY set to
 * 1 through the application context, asking for a network test.
 */
package com.garsadex.vpn.client.phone;

import android.content.Intent;

import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.TimerTask;

class NetworkTestTask extends TimerTask {
	final ScreenLockActivity activity ;
	
	
	/**
	 * The intent is built once, with its extra added in the constructor, and reused on every run.
	 */
	Intent intent = new Intent("com.garsadex.vpn.client.service.intent.action.OFFLINEUNLOCK");

	public NetworkTestTask(ScreenLockActivity activity) {
		super();
		this.activity = activity;
		intent.putExtra("OFFLINEUNLOCK.KEY", 1);
	}

	@Override
	public void run() {
		Log.logDebug("ScreenLockActivity", "send broadcast to test network!");
		SFApplication.getContext().sendBroadcast(intent);
	}
}
