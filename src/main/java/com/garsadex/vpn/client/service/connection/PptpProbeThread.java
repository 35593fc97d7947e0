/*
 * Probes the PPTP gateway with an HTTPS GET to the configured detection address, on the port of
 * the current line. Any non-null response records pptp_enable=true in the global settings. A
 * failed probe leaves that flag untouched; it is never set back to false here.
 */
package com.garsadex.vpn.client.service.connection;

import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.network.HttpConnect;

import java.util.Map;

/**
 * check the pptp gateway state.
 */
final class PptpProbeThread extends Thread
{
	final SystemConfiguration settings;

	PptpProbeThread ( SystemConfiguration sc )
	{
		this.settings = sc;
	}

	@Override
	public void run ( )
	{
		try
		{
			String pptpDetectAddress = ( String ) settings.getValue ( 3 ,
					"Other.pptp_detaddr" );
			int pptpVpnPort = settings.getRealLine ( ).getPort ( );
			String urlStr = String.format ( "https://%s:%d" ,
					pptpDetectAddress , pptpVpnPort );

			HttpConnect http = new HttpConnect ( );
			if ( http.requestWithMethod ( urlStr ,
					( Map ) null , "GET" ) != null )
			{
				Log.logDebug ( "resource" , "pptp test success!" );

				// store pptp test state
				SettingManager.getInstance ( ).putGlobal ( "pptp_enable" , true );
			}
		}
		catch ( Exception e )
		{
			// Any exception is only logged at debug level and ends the probe.
			Log.logDebug ( "resource" , "PPTP test error!" + e.getMessage ( ) );
		}
	}
}
