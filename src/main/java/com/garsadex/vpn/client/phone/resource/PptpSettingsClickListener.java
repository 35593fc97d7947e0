/*
 * Click handler that opens the system VPN settings screen through the android.net.vpn.SETTINGS
 * action, then finishes the PPTP help activity.
 */
package com.garsadex.vpn.client.phone.resource;

import android.content.Intent;
import android.view.View;

class PptpSettingsClickListener implements View.OnClickListener
{
	final PPTPHelpActivity activity;

	PptpSettingsClickListener( PPTPHelpActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public void onClick( View v )
	{
		activity.startActivity( new Intent( "android.net.vpn.SETTINGS" ) );
		activity.finish();
	}
}
