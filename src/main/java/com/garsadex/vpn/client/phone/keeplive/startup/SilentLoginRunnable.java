/*
 * Runs on the main looper and calls trySilentLogin on the binder's service.
 */
package com.garsadex.vpn.client.phone.keeplive.startup;

class SilentLoginRunnable implements Runnable
{
	final SilentLoginBinder binder;

	SilentLoginRunnable(SilentLoginBinder binder) {
		this.binder = binder;
	}
	
	@Override
	public void run() {
		binder.service.trySilentLogin();
	}

}
