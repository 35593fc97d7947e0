package com.garsadex.vpn.client.service.mdm.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.phone.appstore.AppStoreActivity;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * Target of notification taps. The extra "com.garsadex.key.KEY_PROXY_INTENT" names the screen to
 * open: "com.garsadex.extras.EXTRA_FROM_APP_STORE" opens the app store while the session is
 * logged in; anything else, or no session, goes to the home navigation.
 */
public class MdmNotifyLaunchActivity extends Activity {
	private static final String TAG = "MdmNotifyLaunchActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String from = getIntent() != null ? getIntent().getStringExtra("com.garsadex.key.KEY_PROXY_INTENT") : null;
		Log.logInfo(TAG, "notification launch from " + from);
		boolean loggedIn = AWorkAppState.getInstance().getSvpnSession().isLoggedIn();
		if ("com.garsadex.extras.EXTRA_FROM_APP_STORE".equals(from) && loggedIn) {
			Intent intent = new Intent(this, AppStoreActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			AWorkAppState.getInstance().getNavigationManager().startHome();
		}
		finish();
	}
}
