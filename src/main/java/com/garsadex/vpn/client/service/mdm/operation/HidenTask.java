package com.garsadex.vpn.client.service.mdm.operation;

/**
 * Scheduled task of AppHidenPolicy: tells its callback that it has run.
 */
class HidenTask implements Runnable {
	final HidenTaskCallback callback;

	HidenTask(HidenTaskCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		if (callback != null) {
			callback.onFinished();
		}
	}
}
