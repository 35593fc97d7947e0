package com.garsadex.vpn.client.launcher.compat;

import android.content.Context;
import android.os.UserManager;

/**
 * Maps user profiles to the serial numbers stored in the profileId column of the launcher
 * database.
 */
public class ProfileManager {
	private static ProfileManager instance;
	private final UserManager userManager;

	private ProfileManager(Context context) {
		userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
	}

	public static synchronized ProfileManager getInstance(Context context) {
		if (instance == null) {
			instance = new ProfileManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns the serial number of the profile, or 0 when the user manager is unavailable.
	 */
	public long getSerialNumberForUser(UserProfile profile) {
		if (userManager == null || profile == null) {
			return 0;
		}
		return userManager.getSerialNumberForUser(profile.getUser());
	}
}
