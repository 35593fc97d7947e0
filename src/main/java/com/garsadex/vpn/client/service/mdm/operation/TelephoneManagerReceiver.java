package com.garsadex.vpn.client.service.mdm.operation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * Blocks outgoing calls while call blocking is on: a new outgoing call is cancelled, and a call
 * that goes off hook without ringing first (an outgoing one) is ended.
 */
class TelephoneManagerReceiver extends BroadcastReceiver {
	private volatile boolean blocking = false;
	private Runnable blockListener;
	private Context context;
	private boolean ringing = false;
	private boolean outgoingOffHook = false;

	void setBlockListener(Runnable listener) {
		this.blockListener = listener;
	}

	void startBlocking() {
		blocking = true;
	}

	void stopBlocking() {
		blocking = false;
	}

	/**
	 * Ends an outgoing call that is already going on.
	 */
	void applyBlocking() {
		if (blocking && outgoingOffHook && context != null) {
			endCall(context);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context.getApplicationContext();
		String action = intent.getAction();
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
			if (blocking) {
				Log.logInfo("DPMSafety", "outgoing call blocked");
				setResultData(null);
				notifyBlocked();
			}
		} else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
				ringing = true;
			} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
				outgoingOffHook = !ringing;
				applyBlocking();
			} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
				ringing = false;
				outgoingOffHook = false;
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void endCall(Context context) {
		try {
			TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
			if (telecomManager != null && telecomManager.endCall()) {
				Log.logInfo("DPMSafety", "outgoing call ended");
				notifyBlocked();
			}
		} catch (SecurityException e) {
			Log.logErrorThrowable("DPMSafety", "end call fail", e);
		}
	}

	private void notifyBlocked() {
		Runnable listener = blockListener;
		if (listener != null) {
			listener.run();
		}
	}
}
