package com.garsadex.vpn.client.service.mdm.operation;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device is rooted: test-keys build or an su binary on the usual paths.
 */
public final class RootDetector {
	private static final String[] SU_PATHS = {
			"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
			"/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
			"/su/bin/su" };

	private RootDetector() {
	}

	public static boolean isDeviceRooted() {
		String tags = Build.TAGS;
		if (tags != null && tags.contains("test-keys")) {
			return true;
		}
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
