/*
 * When the menu dialog is cancelled, turns the menu toolbar button off, as RdpMenuListener does on
 * a pick.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.content.DialogInterface;

import com.garsadex.vpn.client.awork.std.R;

class RdpMenuCancelListener implements DialogInterface.OnCancelListener {
	final RdpViewActivity activity;

	RdpMenuCancelListener(RdpViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.toolBar.setToolState(R.id.MenuButton, false);
	}
}
