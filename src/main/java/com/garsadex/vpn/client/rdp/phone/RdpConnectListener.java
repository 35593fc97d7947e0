/*
 * On click, shows the connecting progress on the activity and calls keepAliveFor(0) on its
 * session. It then drops the activity's disconnectDialog reference.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.content.DialogInterface;

import com.garsadex.vpn.client.awork.std.R;

class RdpConnectListener implements DialogInterface.OnClickListener {
	final RdpViewActivity activity;

	RdpConnectListener(RdpViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		RdpViewActivity.showProgress(activity, activity, activity.getString(R.string.rdp_connecting));
		activity.session.keepAliveFor(0);
		activity.disconnectDialog = null;
	}
}
