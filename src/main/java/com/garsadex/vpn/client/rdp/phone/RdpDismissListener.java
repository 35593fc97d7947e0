/*
 * On click, calls unregisterTimeQueryReceiver on the activity and clears its disconnectDialog
 * reference.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.content.DialogInterface;

class RdpDismissListener implements DialogInterface.OnClickListener {
	final RdpViewActivity activity;

	RdpDismissListener(RdpViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.unregisterTimeQueryReceiver();
		activity.disconnectDialog = null;
	}
}
