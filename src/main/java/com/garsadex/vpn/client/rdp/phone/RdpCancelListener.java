/*
 * When the dialog is cancelled, closes the activity's session through RdpManager and then finishes
 * the activity.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.content.DialogInterface;

import com.garsadex.vpn.client.rdp.RdpManager;

class RdpCancelListener implements DialogInterface.OnCancelListener {
	final RdpViewActivity activity;

	RdpCancelListener(RdpViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		RdpManager.getInstance().closeSession(activity.session);
		activity.finish();
	}
}
