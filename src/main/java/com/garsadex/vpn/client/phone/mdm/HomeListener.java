/*
 * Wraps registration of a HomeKeyReceiver for ACTION_CLOSE_SYSTEM_DIALOGS on the given context.
 */
package com.garsadex.vpn.client.phone.mdm;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Monitor presses of the home key broadcast
 */
public class HomeListener {
	private IntentFilter filter;
	private HomeKeyReceiver receiver;
	private Context context;
	HomeKeyCallback callback;

	public HomeListener(Context context) {
		this.context = context;
		this.filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	/**
	 * Set up a callback
	 */
	public void setCallback(HomeKeyCallback callback) {
		// The receiver is created only here, so register and unregister do nothing until
		// setCallback has run.
		this.callback = callback;
        this.receiver = new HomeKeyReceiver(this);
	}

	/**
	 * Register listener program
	 */
	public void register() {
		if (receiver != null) {
			this.context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Unregister listener program
	 */
	public void unregister() {
		if (receiver != null) {
			this.context.unregisterReceiver(receiver);
		}
	}
}
