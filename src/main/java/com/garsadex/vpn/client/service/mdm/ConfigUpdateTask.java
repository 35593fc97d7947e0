package com.garsadex.vpn.client.service.mdm;

/**
 * Runs when no aWork activity resumed within the timeout after the last one stopped: the user
 * has left aWork, so the in-aWork flag is cleared.
 */
final class ConfigUpdateTask implements Runnable {
	final ActivityStateWatcher watcher;

	ConfigUpdateTask(ActivityStateWatcher watcher) {
		this.watcher = watcher;
	}

	@Override
	public void run() {
		watcher.clearInAworkFlag();
	}
}
