/*
 * Handles the lockout period that starts after five wrong offline passwords. It sleeps five
 * minutes on its own thread, then re-enables input by sending message 2 to the activity's handler
 * and resets the try counter.
 */
package com.garsadex.vpn.client.phone;

import com.garsadex.vpn.client.service.utils.logger.Log;

class DelayUnlockThread extends Thread {
	final ScreenLockActivity activity ;
	
	public DelayUnlockThread(ScreenLockActivity activity) {
		super("DelayToInputPswThread");
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(5 * 60 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			// The finally block also runs when the sleep is interrupted, so an interrupt ends the
			// lockout at once.
			activity.lockStatusChecker.sendEmptyMessage(2);
			activity.unlockTryCount = 0;
			Log.logInfo("ScreenLockActivity", "input error pwd with 5 times, is locked!");
		}
	}

}
