package com.garsadex.vpn.client.service.mdm.operation;

/**
 * Sets the recorded state of one app on the device.
 */
class AppStateTask implements Runnable {
	final AppHidenPolicy owner;
	final String packageName;

	AppStateTask(AppHidenPolicy owner, String packageName) {
		this.owner = owner;
		this.packageName = packageName;
	}

	@Override
	public void run() {
		owner.applyRecordedState(packageName);
	}
}
