/*
 * Checks the offline unlock password when Enter is released in the input field. The entry is
 * compared first with the decoded last password, then with the decoded current one, and a match on
 * either calls sendOfflineUnlock. Each miss raises the activity's try counter. The fifth miss
 * disables input through handler message 3 and starts DelayUnlockThread, which re-enables input
 * after five minutes.
 */
package com.garsadex.vpn.client.phone;

import android.view.KeyEvent;
import android.view.View;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.setting.utils.ToastUtils;
import com.garsadex.vpn.client.service.mdm.operation.MdmCommandRunner;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

class PasswordKeyListener implements View.OnKeyListener {
	final ScreenLockActivity activity ;
	
	PasswordKeyListener(ScreenLockActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// Acting only on ACTION_UP counts each key press once, not once each for down and up.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			
			String tempPswd = EMMPrefs.getString2(activity, "key.String.LOCK_PHONE_PASSWORD", "");
			tempPswd = MdmCommandRunner.decode(tempPswd) ;
			String lastPswd = EMMPrefs.getString2(activity, "key.String.LOCK_PHONE_PASSWORD_LAST", "");
			lastPswd = MdmCommandRunner.decode(lastPswd) ;
			// An empty stored value never matches, so an empty entry cannot unlock when that
			// password is missing.
			if (!lastPswd.equals("")
					&& lastPswd.equals(activity.unlockInput.getText().toString())) {
				Log.logInfo("ScreenLockActivity", "unlock screen with last password");
				activity.sendOfflineUnlock();
			} else if (!tempPswd.equals("")
					&& tempPswd.equals(activity.unlockInput.getText().toString())) {
				Log.logInfo("ScreenLockActivity", "unlock screen with right password");
				activity.sendOfflineUnlock();
			} else {
				activity.unlockTryCount += 1;
				// For example, a counter of 4 plus this miss gives 5 and takes the lockout path;
				// the field is not cleared here because message 3 clears it.
				if (activity.unlockTryCount >= 5) {
					ToastUtils.show(activity, R.string.mdm_offline_pwderr_lock_tip);
					activity.lockStatusChecker.sendEmptyMessage(3);
					DelayUnlockThread thread = new DelayUnlockThread(activity);
					thread.start();
				} else {
					activity.unlockInput.setText("");
					ToastUtils.show(activity, R.string.wrong_password);
				}
			}
		}
		// Returning false leaves the event unconsumed, so other handlers still receive Enter.
		return false;
	}
}
