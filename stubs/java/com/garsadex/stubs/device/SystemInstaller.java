/*
 * Stand-in for the device's package installer and uninstaller, which Robolectric lacks: an app that starts
 * ACTION_INSTALL_PACKAGE (or ACTION_VIEW of an APK) or ACTION_DELETE / ACTION_UNINSTALL_PACKAGE gets what the
 * system does once the user has confirmed: the package is read from the APK it was handed (a content or file
 * URI) with the package manager's own archive parser, installed (its first activity as the launcher one) or
 * removed, and the system's package broadcasts follow (PACKAGE_ADDED / REPLACED / REMOVED / FULLY_REMOVED,
 * data package:<name>).
 */
package com.garsadex.stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class SystemInstaller {
	private static final String APK_TYPE = "application/vnd.android.package-archive";

	private final Application app;
	/** The uid the next newly installed package gets: the system gives each package its own, above the app's. */
	private static int nextUid = android.os.Process.myUid() + 1;

	SystemInstaller(Application app) {
		this.app = app;
	}

	/** Handles the intent if it is one for the installer or the uninstaller; returns whether it was. */
	boolean handle(Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_INSTALL_PACKAGE.equals(action)
				|| (Intent.ACTION_VIEW.equals(action) && APK_TYPE.equals(intent.getType()))) {
			System.out.println("system: installer: " + install(intent.getData()));
			return true;
		}
		if ((Intent.ACTION_DELETE.equals(action) || Intent.ACTION_UNINSTALL_PACKAGE.equals(action))
				&& intent.getData() != null && "package".equals(intent.getData().getScheme())) {
			System.out.println("system: uninstaller: " + uninstall(intent.getData().getSchemeSpecificPart()));
			return true;
		}
		return false;
	}

	private String install(Uri apk) {
		if (apk == null) {
			return "no package given";
		}
		File copy;
		try {
			copy = File.createTempFile("install", ".apk");
			try (InputStream in = app.getContentResolver().openInputStream(apk); OutputStream out = new FileOutputStream(copy)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			}
		} catch (IOException | RuntimeException e) {
			return "cannot read " + apk + ": " + e;
		}
		PackageManager pm = app.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(copy.getAbsolutePath(),
				PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
		copy.delete();
		if (info == null || info.packageName == null) {
			return "not a package: " + apk;
		}
		if (info.packageName.equals(app.getPackageName())) {
			// An update of this app itself: on a device the running app is stopped and starts again in the new
			// version; the stand-in keeps the running app as it is.
			return "update of " + info.packageName + " to " + info.versionName + " accepted";
		}
		boolean replacing = installed(info.packageName);
		// A package keeps its uid through an update; a new one gets its own.
		int uid = nextUid;
		if (replacing) {
			try {
				uid = pm.getApplicationInfo(info.packageName, 0).uid;
			} catch (PackageManager.NameNotFoundException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(pm).removePackage(info.packageName);
		} else {
			nextUid++;
		}
		if (info.applicationInfo != null) {
			info.applicationInfo.packageName = info.packageName;
			info.applicationInfo.enabled = true;
			info.applicationInfo.uid = uid;
		}
		// The package goes in first and its activities after it, so that each gets its place for intent filters.
		ActivityInfo[] activities = info.activities;
		info.activities = null;
		shadowOf(pm).installPackage(info);
		if (activities != null && activities.length > 0) {
			for (ActivityInfo activity : activities) {
				activity.packageName = info.packageName;
				activity.applicationInfo = info.applicationInfo;
				activity.exported = true;
				shadowOf(pm).addOrUpdateActivity(activity);
			}
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(pm).addIntentFilterForActivity(new ComponentName(info.packageName, activities[0].name), filter);
		}
		if (replacing) {
			send(Intent.ACTION_PACKAGE_REMOVED, info.packageName, true);
			send(Intent.ACTION_PACKAGE_ADDED, info.packageName, true);
			send(Intent.ACTION_PACKAGE_REPLACED, info.packageName, true);
		} else {
			send(Intent.ACTION_PACKAGE_ADDED, info.packageName, false);
		}
		return (replacing ? "replaced " : "installed ") + info.packageName + " " + info.versionName;
	}

	private String uninstall(String packageName) {
		if (!installed(packageName)) {
			return "not installed: " + packageName;
		}
		shadowOf(app.getPackageManager()).removePackage(packageName);
		send(Intent.ACTION_PACKAGE_REMOVED, packageName, false);
		send(Intent.ACTION_PACKAGE_FULLY_REMOVED, packageName, false);
		return "removed " + packageName;
	}

	private boolean installed(String packageName) {
		try {
			app.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void send(String action, String packageName, boolean replacing) {
		Intent intent = new Intent(action, Uri.fromParts("package", packageName, null));
		intent.putExtra(Intent.EXTRA_REPLACING, replacing);
		app.sendBroadcast(intent);
	}
}
