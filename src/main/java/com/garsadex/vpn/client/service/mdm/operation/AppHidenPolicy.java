package com.garsadex.vpn.client.service.mdm.operation;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.mdm.register.AdminReceiver;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hides and shows apps for the desktop separation through the device policy manager (device owner
 * only). App state 1 is hidden, 2 shown. The app itself and the excluded apps are never hidden.
 * Mode 1 is the cleared state: every app hidden by the device policy is shown again.
 */
public class AppHidenPolicy {
	private static final AppHidenPolicy instance = new AppHidenPolicy();

	private final Map<String, Integer> appStates = new HashMap<String, Integer>();
	private List<String> excludeApps = new ArrayList<String>();
	/**
	 * Kind of the last desktop policy: 2 switchable desktop, 4 fixed desktop, 8 separation off.
	 */
	private long policyFlag = 0L;
	private Handler handler;

	private AppHidenPolicy() {
	}

	public static AppHidenPolicy getInstance() {
		return instance;
	}

	public synchronized void enableFlag(long flag) {
		Log.logInfo("AppHidenPolicy", "desktop policy flag:" + flag);
		policyFlag = flag;
	}

	public synchronized void setExcludeApps(List<String> apps) {
		excludeApps = apps != null ? new ArrayList<String>(apps) : new ArrayList<String>();
	}

	/**
	 * Records the state of one app and, when apply is not 0, sets it on the device at once.
	 */
	public synchronized void setAppState(String packageName, int state, int apply) {
		appStates.put(packageName, state);
		if (apply != 0) {
			applyState(packageName, state);
		}
	}

	/**
	 * Sets the recorded state of one app on the device after delaySeconds (0 at once).
	 */
	public void setAppState(final String packageName, int delaySeconds) {
		getHandler().postDelayed(new AppStateTask(this, packageName), delaySeconds * 1000L);
	}

	final synchronized void applyRecordedState(String packageName) {
		Integer state = appStates.get(packageName);
		if (state != null) {
			applyState(packageName, state);
		}
	}

	/**
	 * Mode 1 forgets the recorded states and shows every hidden app again.
	 */
	public synchronized void setMode(int mode) {
		if (mode != 1) {
			Log.logWarn("AppHidenPolicy", "unknown mode:" + mode);
			return;
		}
		appStates.clear();
		Context context = SFApplication.getContext();
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = AdminReceiver.getComponentName(context);
		try {
			List<ApplicationInfo> apps = context.getPackageManager()
					.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES);
			for (ApplicationInfo app : apps) {
				if (dpm.isApplicationHidden(admin, app.packageName)) {
					dpm.setApplicationHidden(admin, app.packageName, false);
				}
			}
		} catch (SecurityException e) {
			Log.logErrorThrowable("AppHidenPolicy", "show hidden apps fail", e);
		}
	}

	/**
	 * Runs the callback on the policy's thread after delaySeconds, once the app states set before
	 * have been applied; taskId only names the task in the log.
	 */
	public void scheduleTask(HidenTaskCallback callback, int taskId, long delaySeconds) {
		Log.logDebug("AppHidenPolicy", "schedule task " + taskId);
		getHandler().postDelayed(new HidenTask(callback), delaySeconds * 1000L);
	}

	private synchronized Handler getHandler() {
		if (handler == null) {
			HandlerThread thread = new HandlerThread("AppHidenPolicy");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
		return handler;
	}

	private void applyState(String packageName, int state) {
		if (state != 1 && state != 2) {
			return;
		}
		Context context = SFApplication.getContext();
		boolean hide = (state == 1);
		if (hide && (packageName.equals(context.getPackageName()) || excludeApps.contains(packageName))) {
			Log.logDebug("AppHidenPolicy", packageName + " is excluded, not hidden");
			return;
		}
		try {
			DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
			dpm.setApplicationHidden(AdminReceiver.getComponentName(context), packageName, hide);
		} catch (SecurityException e) {
			Log.logErrorThrowable("AppHidenPolicy", "set app hidden fail:" + packageName, e);
		}
	}
}
