/*
 * Closes the AppLock only when the broadcast's lock package and lock app both equal the ones it
 * was launched with, by sending message 0 to its handler.
 */
package com.garsadex.vpn.client.phone.mdm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class LockReceiver extends BroadcastReceiver {
	final AppLock lock;

	LockReceiver(AppLock lock) {
		this.lock = lock;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle data = intent.getExtras();
		String lockPackage = data.getString("AppPolicy.LockPackage");
		String lockApp = data.getString("AppPolicy.LockApp");
		if (lockPackage.equals(lock.lockPackage) && lockApp.equals(lock.lockApp)) {
			lock.handler.sendEmptyMessage(0);
		}
	}
}
