/*
 * Tracks which non-launcher activity of the app is in the foreground and marks the app as in use
 * through a stored boolean flag. Once startWatching registers the singleton for lifecycle
 * callbacks, each resume of a non-launcher activity records that activity, cancels any pending
 * delayed task and sets the flag. When that same activity later stops, the delayed task is posted
 * to run after timeoutMillis. Moving between activities posts nothing, because the next activity
 * resumes before the previous one stops.
 */
package com.garsadex.vpn.client.service.mdm;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.launcher.Launcher;
import com.garsadex.vpn.client.launcher.Launcher_BYOD;
import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * 监听运行状态的Activity状态.
 * */
public class ActivityStateWatcher implements Application.ActivityLifecycleCallbacks {
	private static ActivityStateWatcher instance = null;
	/**
	 * Delay in milliseconds between the tracked activity stopping and delayedStopTask running,
	 * unless a resume cancels it first.
	 */
	private static int timeoutMillis = 3000;

	private volatile boolean watching = false;
	private Activity currentActivity = null;
	
	/**
	 * Built with no looper argument, so it posts to the looper of the thread that creates the
	 * singleton; that thread must have a looper.
	 */
	private Handler    handler = new Handler();
	private Runnable   delayedStopTask = new ConfigUpdateTask(this);

	public static synchronized ActivityStateWatcher getInstance() {
		if (instance == null)
			instance = new ActivityStateWatcher();
		return instance;
	}

	/**
	 * Repeat calls do nothing, since watching is never cleared here, so the callbacks are
	 * registered only once.
	 */
	public synchronized void startWatching() {
		if (!watching) {
			Log.logInfo("ActivityStateWatcher", "start watch activity");
			watching = true;
			setInAworkFlag();
			SFApplication app = (SFApplication)SFApplication.getContext();
			app.registerActivityLifecycleCallbacks(this);
		}
	}

	private void setInAworkFlag() {
		EMMPrefs.putBoolean(SFApplication.getContext(), "key.boolean.IN_AWORK", true);
	}

	final void clearInAworkFlag() {
		EMMPrefs.putBoolean(SFApplication.getContext(), "key.boolean.IN_AWORK", false);
	}

	/**
	 * The launcher class to skip depends on the BYOD check; the match is on the exact class, so a
	 * subclass is not treated as the launcher.
	 */
	private boolean isLauncherActivity(Activity activity) {
		return EMMUtils.isByodVersion() ?
				activity.getClass().equals(Launcher_BYOD.class) : activity.getClass().equals(Launcher.class);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Forwarded for every activity, including the launcher: the lock records when the app was hidden.
		AWorkAppState.getInstance().getActivityLockListener().updateHiddenTime();
	}

	@Override
	public void onActivityResumed(Activity activity) {
		if (isLauncherActivity(activity)) {
			return;
		}
		
		Log.logDebugFormat("ActivityStateWatcher", "activity resumed, %s", activity);
		currentActivity = activity;
		handler.removeCallbacks(delayedStopTask);
		setInAworkFlag();
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}


	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
		Log.logDebugFormat("ActivityStateWatcher", "pre activity stoped,%s", activity);
		Activity curActivity = currentActivity;
		if (isLauncherActivity(activity)) {
			return;
		}
		
		// Identity check: when switching from A to B, B resumes and becomes currentActivity before
		// A stops, so A's stop posts nothing; only stopping the last resumed activity starts the
		// countdown.
		if (curActivity == activity)
		{
			currentActivity = null;
			Log.logDebugFormat("ActivityStateWatcher", "activity stoped,%s", activity);
			
			// Removing first keeps at most one run pending.
			handler.removeCallbacks(delayedStopTask);
			handler.postDelayed(delayedStopTask, timeoutMillis);
		}	
	}

}
