package com.garsadex.vpn.client.launcher;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Reloads the home screen when the launcher database changes.
 */
class LauncherItemObserver extends ContentObserver {
	final Launcher launcher;

	LauncherItemObserver(Launcher launcher, Handler handler) {
		super(handler);
		this.launcher = launcher;
	}

	@Override
	public void onChange(boolean selfChange) {
		launcher.bindItems();
	}
}
