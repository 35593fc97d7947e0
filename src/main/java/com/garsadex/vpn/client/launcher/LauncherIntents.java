package com.garsadex.vpn.client.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.launcher.user.LauncherUser;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * Builds the intents the home screen starts apps with.
 */
public class LauncherIntents {
	/**
	 * A MAIN/LAUNCHER intent for the component, started as a new task that is brought to front
	 * if it runs already.
	 */
	public static Intent makeLaunchIntent(Context context, ComponentName component, LauncherUser user) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(component);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		Log.logDebug("LauncherIntents", "launch intent for " + component.flattenToShortString());
		return intent;
	}
}
