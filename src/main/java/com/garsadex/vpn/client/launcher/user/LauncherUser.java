package com.garsadex.vpn.client.launcher.user;

import android.os.Process;
import android.os.UserHandle;

/**
 * The Android user (profile) that launch intents of the home screen are built for.
 */
public class LauncherUser {
	private final UserHandle user;

	private LauncherUser(UserHandle user) {
		this.user = user;
	}

	/**
	 * The user this process runs as.
	 */
	public static LauncherUser current() {
		return new LauncherUser(Process.myUserHandle());
	}

	public UserHandle getUser() {
		return user;
	}
}
