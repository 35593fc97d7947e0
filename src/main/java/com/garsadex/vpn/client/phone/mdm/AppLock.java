/*
 * Activity shown over a locked app. It reads the lock package and app name from its launch extras
 * and stays until a CLOSE_APPLOCK broadcast names the same pair. LockReceiver then posts message 0
 * and LockHandler finishes it. Back opens the home screen and finishes the activity.
 */
package com.garsadex.vpn.client.phone.mdm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.utils.logger.Log;

public class AppLock extends Activity {
	String lockPackage;
	String lockApp;
	Handler handler = new LockHandler(this);
	
	private BroadcastReceiver lockReceiver = new LockReceiver(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mdm_app_lock);
		Log.logError("AppLock", "onCreate");

		Bundle data = this.getIntent().getExtras();
		lockPackage = data.getString("AppPolicy.LockPackage");
		lockApp = data.getString("AppPolicy.LockApp");
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.garsadex.vpn.client.service.intent.action.CLOSE_APPLOCK");
		// On Android 13 and later the receiver is registered as not exported, so broadcasts from
		// other apps do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(lockReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(lockReceiver, intentFilter);
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(lockReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
}
