/*
 * Maps the clicked index through menuIds to a string resource id and runs that menu choice, after
 * first turning the menu toolbar button off.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.content.DialogInterface;

import com.garsadex.vpn.client.awork.std.R;

class RdpMenuListener implements DialogInterface.OnClickListener {
	final RdpViewActivity activity;
	final int[] menuIds;

	RdpMenuListener(RdpViewActivity activity, int[] menuIds) {
		this.activity = activity;
		this.menuIds = menuIds;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {
		activity.toolBar.setToolState(R.id.MenuButton, false);

		switch (menuIds[item]) {
		case R.string.rdp_home:
			activity.finish();
			return;
		// Help unbinds the time query service when the connection status has bit 0x10000000 set;
		// otherwise it broadcasts status. Both orientation entries open the orientation dialog,
		// and any unlisted id only broadcasts status.
		case R.string.rdp_help:
			int rdpMode = activity.session.getConnStatus();
			if ((rdpMode & 0x10000000) != 0) {
				activity.unbindTimeQueryService();
				return;
			} else
				activity.session.broadcastStatus();
			return;
		case R.string.rdp_switch_landscape:
		case R.string.rdp_switch_portrait:
			activity.showOrientationDialog(activity);
			return;
		}
		activity.session.broadcastStatus();
	}
}
