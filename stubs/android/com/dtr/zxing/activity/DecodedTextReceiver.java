/*
 * Stand-in for the QR capture screen (camera): receives the decoded text that the camera would have read
 * (broadcast com.dtr.zxing.action.DECODED, extra "text") and hands it to its CaptureFragment.
 */
package com.dtr.zxing.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DecodedTextReceiver extends BroadcastReceiver {

	final CaptureFragment fragment;

	DecodedTextReceiver(CaptureFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The device stand-in turns an all-digit value into an int extra, so any extra type is read as text.
		Object value = intent.getExtras() == null ? null : intent.getExtras().get(CaptureFragment.EXTRA_TEXT);
		fragment.onDecoded(value == null ? null : String.valueOf(value));
	}
}
