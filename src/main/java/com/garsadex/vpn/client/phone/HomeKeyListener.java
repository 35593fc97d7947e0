/*
 * Forwards the home, recent-apps and assist key callbacks to the screen lock activity. Each one is
 * logged, and every case then calls checkRelock on the activity.
 */
package com.garsadex.vpn.client.phone;

import com.garsadex.vpn.client.phone.mdm.HomeKeyCallback;
import com.garsadex.vpn.client.service.utils.logger.Log;

class HomeKeyListener implements HomeKeyCallback {
	final ScreenLockActivity activity ;
	
	HomeKeyListener(ScreenLockActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onHomeKeyPressed() {
		Log.logInfo("ScreenLockActivity", "HomeListener: onHomePressed");
		activity.checkRelock();
	}

	@Override
	public void onRecentAppsPressed() {
		Log.logInfo("ScreenLockActivity", "HomeListener: onRecentPressed");
		activity.checkRelock();
	}

	@Override
	public void onAssistPressed() {
		Log.logInfo("ScreenLockActivity", "HomeListener: onAssistPressed");
		activity.checkRelock();
	}

}
