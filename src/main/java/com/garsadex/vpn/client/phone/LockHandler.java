/*
 * Applies lock screen UI states on the handler's thread, chosen by the message code the other
 * classes send: 0 shows the offline password field, 1 hides it, 2 re-enables input after a
 * lockout, and 3 disables input during one.
 */
package com.garsadex.vpn.client.phone;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.utils.logger.Log;

class LockHandler extends Handler {
	final ScreenLockActivity activity ;
	
	
	/**
	 * The no-argument Handler constructor binds to the current thread's Looper, so this must be
	 * created on a thread that has one, such as the UI thread.
	 */
	LockHandler(ScreenLockActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			Log.logInfo("ScreenLockActivity", "show offline password ui");
			activity.unlockInput.setVisibility(View.VISIBLE);
			activity.contactTextView.setText(R.string.mdm_contact_admin_getpwd);
			break;
		case 1:
			Log.logInfo("ScreenLockActivity", "show lock ui");
			activity.unlockInput.setVisibility(View.INVISIBLE);
			activity.contactTextView.setText(R.string.mdm_contact_admin);
			break;
		case 2:
			Log.logInfo("ScreenLockActivity", "input enable");
			activity.contactTextView.setText(R.string.mdm_contact_admin_getpwd);
			// Cases 2 and 3 both clear the field, so no partial entry survives the switch between
			// locked and unlocked input.
			activity.unlockInput.setText("");
			activity.unlockInput.setEnabled(true);
			break;
		case 3:
			Log.logInfo("ScreenLockActivity", "input disenable");
			activity.contactTextView.setText(R.string.mdm_offline_pwderr_lock_status);
			activity.unlockInput.setText("");
			activity.unlockInput.setEnabled(false);
			break;
		default:
			Log.logError("ScreenLockActivity", "get msg.what is error");
			break;
		}
	}
}
