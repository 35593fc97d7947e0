/*
 * On click, calls the activity's static switchOrientation with true; nothing else is changed here.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.content.DialogInterface;

class RdpDisconnectListener implements DialogInterface.OnClickListener {
	final RdpViewActivity activity;

	RdpDisconnectListener(RdpViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		RdpViewActivity.switchOrientation(activity, true);
	}
}
