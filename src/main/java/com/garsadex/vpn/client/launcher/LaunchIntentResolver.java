package com.garsadex.vpn.client.launcher;

import android.content.Context;
import android.content.Intent;

/**
 * The intent that starts an installed app, as the home screen would start it.
 */
public final class LaunchIntentResolver {
	private LaunchIntentResolver() {
	}

	/**
	 * The app's launch intent, or null when it has none.
	 */
	public static Intent getLaunchIntent(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}
		return intent;
	}
}
