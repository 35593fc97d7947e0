/*
 * Sets an activity's requested orientation from a boolean resource: unspecified when
 * shouldUnlockOrientation is true, fixed portrait otherwise. Call it on each activity that should
 * follow the setting.
 */
package com.garsadex.vpn.client.phone;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;

import com.garsadex.vpn.client.awork.std.R;

public class OrientationUtils {
	public static void applyOrientation(Activity activity) {
		Resources res = activity.getResources();
		if (res.getBoolean(R.bool.shouldUnlockOrientation)) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
