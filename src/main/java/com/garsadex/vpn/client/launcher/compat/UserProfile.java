package com.garsadex.vpn.client.launcher.compat;

import android.os.Process;
import android.os.UserHandle;

/**
 * Wraps the Android user handle that launcher rows are stored for.
 */
public class UserProfile {
	private final UserHandle user;

	private UserProfile(UserHandle user) {
		this.user = user;
	}

	/**
	 * Returns the profile this process runs in.
	 */
	public static UserProfile myProfile() {
		return new UserProfile(Process.myUserHandle());
	}

	public UserHandle getUser() {
		return user;
	}
}
