package com.garsadex.vpn.client.awork.screenlock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.garsadex.vpn.client.phone.ScreenLockActivity;

/**
 * While the protector runs, any activity of the app that resumes while the phone is locked (and
 * the lock is not suppressed) brings the lock screen back in front.
 */
final class ScreenLockCallbacks implements Application.ActivityLifecycleCallbacks {
	final ScreenLockModel model;

	ScreenLockCallbacks(ScreenLockModel model) {
		this.model = model;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		if (activity instanceof ScreenLockActivity) {
			return;
		}
		if (model.isLocked() && !model.isSuppressed()) {
			Intent intent = new Intent(activity, ScreenLockActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
