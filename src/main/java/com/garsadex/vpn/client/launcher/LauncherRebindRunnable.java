package com.garsadex.vpn.client.launcher;

/**
 * Reloads the home screen items on the UI thread after the shortcuts changed.
 */
class LauncherRebindRunnable implements Runnable {
	final Launcher launcher;

	LauncherRebindRunnable(Launcher launcher) {
		this.launcher = launcher;
	}

	@Override
	public void run() {
		launcher.bindItems();
	}
}
