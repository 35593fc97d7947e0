/*
 * Posted to the main thread by showLocalConfig; opens the launcher, then reports native auth
 * success.
 */
package com.garsadex.vpn.client.phone.keeplive.startup;

import com.garsadex.vpn.client.service.ticket.TicketAuthManager;

class LauncherRunnable implements Runnable {
	final StartUpService service;

	LauncherRunnable(StartUpService service) {
		this.service = service;
	}
	
	@Override
	public void run() {
		service.gotoLauncher();
		TicketAuthManager.getInstance().onNativeAuthSuccess();
	}

}
