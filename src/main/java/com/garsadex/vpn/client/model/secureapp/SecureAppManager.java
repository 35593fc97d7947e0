/*
 * Remembers the app that launched this one and sends the user back to it once conditions allow.
 * setCaller stores a CallerInfo, and register2 subscribes to the event bus. After that, SVPN
 * status events, session token events, lock refreshes and onTopActivity all run launchCaller
 * against the current activity. The return needs a ready session, launcher mode 1, no lock, a
 * non-negative app lookup status and, unless packType is 1, the same VPN user.
 */
package com.garsadex.vpn.client.model.secureapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garsadex.vpn.client.event.session.SessionTokenEvent;
import com.garsadex.vpn.client.event.svpn.SvpnStatusEvent;
import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.awork.foreground.Foreground;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.launcher.LauncherHelper;
import com.garsadex.vpn.client.launcher.LauncherModel;
import com.garsadex.vpn.client.model.svpn.SvpnModel;
import com.garsadex.vpn.client.phone.activitylock.LockModel;
import com.garsadex.vpn.client.phone.activitylock.LockStateRefreshTask;
import com.garsadex.vpn.client.service.appstore.AppInfoUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * 如果记录了调起来源应用的taskId，那么尝试切换回该应用
 * <p>
 * 尝试切换前，必须要做app类型、主页当前Launcher类型、是否建立SVPN、是否加锁、vpn地址是否一致检查
 * 
 */
public final class SecureAppManager {
	private static final String TAG = "SecureAppManager";

	private final SvpnModel svpnModel;
	// 标记是否已注册过eventbus
	private boolean registered = false;
	/**
	 * Pending caller, where null means there is nothing to return to. launchCaller copies it to a
	 * local because it clears this field partway through and still needs the values.
	 */
	private CallerInfo caller;

	public SecureAppManager(final SvpnModel svpnModel) {
		this.svpnModel = svpnModel;
	}

	/** 注册eventbus */
	public void register2() {
		// The flag makes repeated calls register this object with the bus only once.
		if (!registered) {
			registered = true;
			svpnModel.getEventBus().register(this);
		}
	}

	public void setCaller(final CallerInfo caller) {
		this.caller = caller;
	}

	public void onEventMainThread(SvpnStatusEvent event) {
		launchCaller(Foreground.getInstance().getResumedActivity());
	}

	/** session ready后直接获取 top activity */
	public void onEventMainThread(SessionTokenEvent event) {
		launchCaller(Foreground.getInstance().getResumedActivity());
	}

	/** 解锁后 */
	public void onEventMainThread(LockStateRefreshTask task) {
		launchCaller(Foreground.getInstance().getResumedActivity());
	}

	public void onTopActivity(Activity topActivity) {
		launchCaller(topActivity);
	}

	private void launchCaller(final Activity topActivity) {
		if (topActivity == null) {
			Log.logWarn(TAG, "topActivity=null");
			return;
		}

		final CallerInfo caller = this.caller;
		if (caller == null) {
			Log.logInfo(TAG, "no caller info");
			return;
		}

		// A taskId of 0 or less, such as the -1 that fromIntent gives for a missing extra, or an
		// empty package, stops the run. The caller stays stored in that case.
		if (caller.taskId <= 0 || TextUtils.isEmpty(caller.packageName)) {
			Log.logInfo(TAG, "invalid caller");
			return;
		}

		Log.logInfo(TAG, "caller: " + caller);
		// 1、检查底部主页当前的Tab
		final LauncherModel lm = LauncherHelper.getInstance().getLauncherModel();
		final LockModel lock = AWorkAppState.getInstance().getActivityLockController();
		int launcherModel = LauncherModel.getLauncherMode(lm.getCurrentLauncher());
		boolean sessionReady = svpnModel.isSessionReady();
		boolean locked = lock.isLocked();
		Log.logInfoFormat(TAG, "allowEnterSecureArea:%s, launcherMode:%d, locked:%s", sessionReady, launcherModel, locked);
		// A failed check here leaves the caller stored, so a later event can retry once the
		// session is ready or the lock is released.
		if (!sessionReady || launcherModel != 1 || locked)
			return;

		// 2、重置caller，避免再次跳回caller
		setCaller(null);

		// 3、检查是不是安全应用
		final int ret = AppInfoUtils.queryAppInfo(topActivity.getPackageManager(), caller.packageName, caller.ssoId).status;
		// The caller was already cleared above, so a negative status ends this caller for good
		// with no retry.
		if (ret < 0) {
			Log.logInfo(TAG, "not sapp: " + caller.packageName);
			return;
		}

		// packType为1时不用判断vpn地址是否一致
		if (caller.packType != 1) {
			// 判断当前vpn地址是否和进入该app时的地址一致
			if (!svpnModel.isSameUser(caller.vpnAddress)) {
				Log.logInfo(TAG, "vpnAddress not same");
				return;
			}
		}

		// 4、startActivity吧
		final Intent intent = caller.intent;
		Log.logInfo(TAG, "trying startActivity...");
		try {
			if (intent != null) {
				// The saved intent is started only if it resolves to an activity in the caller's
				// own package. Otherwise control falls through to moving the task to the front.
				if (targetsPackage(topActivity, intent, caller.packageName)) {
					// Both URI grant bits are removed, so the relaunch hands on no URI access,
					// while every other flag is kept.
					intent.setFlags(intent.getFlags()
							& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
					topActivity.startActivity(intent);
					topActivity.overridePendingTransition(R.anim.slide_in_right_fast, 0);
					return;
				}
				Log.logWarn(TAG, "intent does not target caller package");
			} else {
				Log.logWarn(TAG, "intent is null");
			}
		} catch (final Exception e) {
			Log.logWarnThrowable(TAG, "startActivity failed", e);
		}

		Log.logInfo(TAG, "trying moveTaskToFront...");
		// startActivity失败或intent为null时就moveTaskToFront
		ActivityManager am = (ActivityManager) topActivity.getSystemService(Context.ACTIVITY_SERVICE);
		// Reached after a null intent, an intent that resolves to another package, or an
		// exception. The taskId is known to be positive from the earlier check.
		am.moveTaskToFront(caller.taskId, ActivityManager.MOVE_TASK_NO_USER_ACTION);
		topActivity.overridePendingTransition(R.anim.slide_in_right_fast, 0);
	}

	private static boolean targetsPackage(final Context context, final Intent intent, final String packageName) {
		final ComponentName component = intent.resolveActivity(context.getPackageManager());
		return component != null && packageName.equals(component.getPackageName());
	}
}
