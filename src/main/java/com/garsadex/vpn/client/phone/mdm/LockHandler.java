/*
 * Finishes the AppLock on message 0, the only code handled; other codes are ignored.
 */
package com.garsadex.vpn.client.phone.mdm;

import android.os.Handler;
import android.os.Message;

class LockHandler extends Handler {
	final AppLock lock;

	LockHandler(AppLock lock) {
		this.lock = lock;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			lock.finish();
			break;
		}
	}
}
