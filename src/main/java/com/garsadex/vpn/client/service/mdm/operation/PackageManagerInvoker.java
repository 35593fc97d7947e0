package com.garsadex.vpn.client.service.mdm.operation;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Package manager calls that may throw when the binder transaction is too large.
 */
public final class PackageManagerInvoker {
	private PackageManagerInvoker() {
	}

	/**
	 * The installed packages, or an empty list when the query fails.
	 */
	public static List<PackageInfo> getInstalledPackagesSafe(PackageManager pm, int flags) {
		try {
			List<PackageInfo> list = pm.getInstalledPackages(flags);
			if (list != null) {
				return list;
			}
		} catch (RuntimeException e) {
			Log.logErrorThrowable("PackageManagerInvoker", "get installed packages fail", e);
		}
		return new ArrayList<PackageInfo>();
	}
}
