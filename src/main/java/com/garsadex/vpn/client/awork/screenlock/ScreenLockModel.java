/*
 * Reads the lock flag that ScreenLockHelper writes, keeps an in-memory suppression flag, and adds
 * or removes a ScreenLockCallbacks lifecycle listener on the application. The protecting flag lets
 * start and stop be called repeatedly, and the callbacks object is built once and reused after a
 * restart.
 */
package com.garsadex.vpn.client.awork.screenlock;

import android.app.Application;

import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

public class ScreenLockModel
{

	private final Application application;
	private boolean protecting;
	private Application.ActivityLifecycleCallbacks callbacks;
	private boolean suppressed;

	public ScreenLockModel(Application application1)
	{
		protecting = false;
		suppressed = false;
		application = application1;
	}

	public boolean isLocked()
	{
		// Same key that ScreenLockHelper writes; it reads false when the key was never set.
		return EMMPrefs.getBoolean2(application.getApplicationContext(), "key.boolean.LOCK_PHONE", false);
	}

	public boolean isSuppressed()
	{
		return suppressed;
	}

	public void suppress()
	{
		suppressed = true;
	}

	public void unsuppress()
	{
		suppressed = false;
	}

	public void clearSuppressed(boolean flag)
	{
		// Only a true argument clears suppression; false leaves it as it was.
		if (flag)
			suppressed = false;
	}

	public void startProtector()
	{
		if (!protecting)
		{
			Log.logError("ScreenLockModel", "startProtector");
			protecting = true;
			if (callbacks == null)
				callbacks = new ScreenLockCallbacks(this);
			application.registerActivityLifecycleCallbacks(callbacks);
		}
	}

	public void stopProtector()
	{
		if (protecting)
		{
			Log.logError("ScreenLockModel", "stopProtector");
			application.unregisterActivityLifecycleCallbacks(callbacks);
			protecting = false;
		}
	}
}
