/*
 * Locks or unlocks the screen through a flag stored in EMMPrefs under key.boolean.LOCK_PHONE.
 * Locking stores true, makes the welcome activity (the BYOD or the standard variant) the default
 * launcher and brings it up as the home screen. Unlocking stores false and starts
 * ScreenLockActivity with the unlock extra.
 */
package com.garsadex.vpn.client.awork.screenlock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.phone.ScreenLockActivity;
import com.garsadex.vpn.client.phone.WelcomeActivity;
import com.garsadex.vpn.client.phone.WelcomeActivity_BYOD;
import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

public final class ScreenLockHelper
{

	public static void lockScreen(Context context)
	{
		Log.logError("ScreenLockHelper", "lockScreen");
		// The flag is written before the launcher is changed, so it is already set when the home
		// screen comes up.
		EMMPrefs.putBoolean(context, "key.boolean.LOCK_PHONE", true);
		launchWelcomeOrHome(context);
	}

	public static void unlockScreen(Context context)
	{
		Log.logError("ScreenLockHelper", "unlockScreen");
		EMMPrefs.putBoolean(context, "key.boolean.LOCK_PHONE", false);
		Intent intent = new Intent(context, ScreenLockActivity.class);
		intent.setFlags(0x10000000);
		intent.putExtra("com.garsadex.vpn.client.awork.extras.UNLOCK_SCREEN", true);
		context.startActivity(intent);
	}

	private static void launchWelcomeOrHome(Context context)
	{
		ComponentName componentname;
		// The BYOD build uses its own welcome activity; both the launcher setting and the launch
		// below use this same component.
		if (EMMUtils.isByodVersion())
			componentname = new ComponentName(context, WelcomeActivity_BYOD.class);
		else
			componentname = new ComponentName(context, WelcomeActivity.class);
		setLaunchComponent(context, componentname);
		// When the component is now the default launcher, going home shows it; otherwise it is
		// started directly with an explicit MAIN and HOME intent.
		if (componentname.equals(EMMUtils.getDefaultLauncherComponent(context)))
		{
			EMMUtils.goToHome(context);
		} else
		{
			Intent intent = new Intent("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.HOME");
			intent.addFlags(0x10000000);
			intent.addFlags(0x4000000);
			intent.setComponent(componentname);
			context.startActivity(intent);
		}
	}

	private static void setLaunchComponent(Context context, ComponentName componentname)
	{
		// Preferred activities are cleared and rewritten only when another launcher is the
		// default, so repeated locks leave the settings unchanged.
		if (!componentname.equals(EMMUtils.getDefaultLauncherComponent(context)))
		{
			EMMUtils.clearDefaultPreferredActivities(context);
			EMMUtils.setDefaultLauncher(context, componentname);
		}
	}
}
