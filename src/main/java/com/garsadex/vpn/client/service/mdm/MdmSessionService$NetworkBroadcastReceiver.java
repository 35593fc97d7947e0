/*
 * Receives connectivity broadcasts for one MdmSessionService and passes on only real changes in
 * network availability. A change is judged against the service's stored networkAvailable, so
 * repeated broadcasts that report the same state send nothing to the native layer.
 */
package com.garsadex.vpn.client.service.mdm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.garsadex.vpn.client.service.utils.logger.Log;

public class MdmSessionService$NetworkBroadcastReceiver extends BroadcastReceiver
{
	final MdmSessionService service;

	public MdmSessionService$NetworkBroadcastReceiver( MdmSessionService service )
	{
		super();
		this.service = service;
	}

	@Override
	public void onReceive( Context context, Intent intent )
	{
		String action = intent.getAction();

		if ( ConnectivityManager.CONNECTIVITY_ACTION.equals( action ) )
		{
			boolean isAvailble = service.isNetworkAvailable();
			Log.logDebug( MdmSessionService.TAG, "connectivity change...available:" + isAvailble );
			// For example, with true stored and two broadcasts that both read true, neither one
			// calls notifyConnectivityChange.
			if ( service.networkAvailable != isAvailble )
			{
				service.networkAvailable = isAvailble;
				service.notifyConnectivityChange( service.networkAvailable );
			}
		}
	}
}
