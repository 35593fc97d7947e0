package com.garsadex.vpn.client.rdp.phone;

import android.content.DialogInterface;

/**
 * The "back" button of the orientation-switch dialog: the session keeps its orientation.
 */
class RdpBackListener implements DialogInterface.OnClickListener {
	final RdpViewActivity activity;

	RdpBackListener(RdpViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Passing false to switchOrientation declines the switch.
		RdpViewActivity.switchOrientation(activity, false);
	}
}
