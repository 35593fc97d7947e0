/*
 * Dialog button handler that logs out the current session held by the AWorkAppState singleton,
 * passing LogoutReason.DEVICE_ILLEGAL_LOGOUT. The dialog and button index are ignored, so any
 * button wired to it logs out.
 */
package com.garsadex.vpn.client.phone.resource;

import android.content.DialogInterface;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.model.svpn.LogoutReason;

class LogoutClickListener implements DialogInterface.OnClickListener
{
	final BaseActivity activity;

	LogoutClickListener( BaseActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public void onClick( DialogInterface dialog, int w )
	{
		AWorkAppState.getInstance().getSvpnSession().logout( LogoutReason.DEVICE_ILLEGAL_LOGOUT );
	}
}
