package com.garsadex.vpn.client.launcher;

import com.garsadex.vpn.client.service.setting.SettingManager;

/**
 * The account whose shortcuts the home screen shows: the login name saved at login.
 */
public class LauncherAccount {
	private static LauncherAccount instance;

	public static synchronized LauncherAccount getInstance() {
		if (instance == null) {
			instance = new LauncherAccount();
		}
		return instance;
	}

	/**
	 * The login name ("settings.userName"), or "" before any login.
	 */
	public String getUserAlias() {
		return SettingManager.getInstance().getSettingString("settings.userName", "");
	}
}
