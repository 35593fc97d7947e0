/*
 * Base for visitors that act on a resource described by a map with keys such as svc, type, host,
 * ips and ports. Subclasses report through accepts whether they handle a map and act on it in
 * visit. The shared helpers read the first ip and port entries, detect ranges, and check an
 * address and port against ip/port ranges paired by index. They also open URLs with an ACTION_VIEW
 * intent and decide whether to start the PPTP probe thread.
 */
package com.garsadex.vpn.client.service.connection;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garsadex.vpn.client.service.setting.ResourceManager;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.ArrayList;
import java.util.Map;

public abstract class ResourceVisitor
{
	public abstract boolean accepts ( Map<String , Object> res );

	public abstract VisitResult visit ( Context ctx , Map<String , Object> res );

	public boolean isDisguised ( Map<String , Object> res )
	{
		String enableDisguise = ( String ) res.get ( "enable_disguise" );
		// Only the exact string "1" enables disguise; a missing entry or any other value reads as
		// false.
		boolean disguised = ( null != enableDisguise && enableDisguise
				.equals ( "1" ) );
		return disguised;
	}

	public String getHost ( Map<String , Object> res )
	{
		String host = "";
		String type = ( String ) res.get ( "type" );
		// Only a type "2" resource may name its host directly; a host that is null or contains ';'
		// or '~' falls back to the first ips entry.
		if ( null != type && type.equals ( "2" ) )
		{
			host = ( String ) res.get ( "host" );
			if ( null == host || host.contains ( ";" ) || host.contains ( "~" ) )
				host = "";
			else
				return host;
		}

		ArrayList<Object> ips = ( ArrayList<Object> ) res.get ( "ips" );
		if ( null == ips || ips.size ( ) == 0 )
			return "";
		// Only the first entry counts; its host_from is returned and may be null, while a missing
		// or empty list gives "".
		Map<String , Object> ip = ( Map<String , Object> ) ips.get ( 0 );
		host = ( String ) ip.get ( "host_from" );
		return host;
	}

	public String getPort ( Map<String , Object> res )
	{
		String port = "";
		ArrayList<Object> ports = ( ArrayList<Object> ) res.get ( "ports" );
		if ( null == ports || ports.size ( ) == 0 )
			return port;
		// Only the first ports entry's port_from is used; a missing or empty list gives "".
		Map<String , Object> portRes = ( Map<String , Object> ) ports.get ( 0 );
		// is it possible the port ranges accross multiple "item"s?
		port = ( String ) portRes.get ( "port_from" );
		return port;
	}

	protected String getGlobalHostDomain ( )
	{
		String globalHost = ( String ) SettingManager.getInstance ( ).getGlobal ( "global_host_domain" );
		// One trailing slash is removed and the result lowercased, so "H/" comes back as "h".
		if ( globalHost.lastIndexOf ( "/" ) == globalHost.length ( ) - 1 )
		{
			globalHost = globalHost.substring ( 0 , globalHost.length ( ) - 1 );
		}
		return globalHost.toLowerCase ( );
	}

	public static boolean hasIpOrPortRange ( Map<String , Object> res )
	{
		// A range is reported for more than one ip entry, or for a single entry whose host_from
		// and host_to differ. When those are equal, it is reported if the first ports entry's
		// port_from and port_to differ. A missing endpoint counts as no range.
		boolean hasRange = false;
		ArrayList<Object> ips = ( ArrayList<Object> ) res.get ( "ips" );
		if ( ips != null && ips.size ( ) != 0 )
		{
			if ( ips.size ( ) > 1 )
			{
				hasRange = true;
			}
			else
			{
				Map<String , Object> ipRange = ( Map<String , Object> ) ips.get ( 0 );
				Object ipFromObj = ipRange.get ( "host_from" );
				Object ipToObj = ipRange.get ( "host_to" );
				if ( ipFromObj != null && ipToObj != null )
				{
					if ( !ipFromObj.equals ( ipToObj ) )
					{
						hasRange = true;
					}
					else
					{
						ArrayList<Object> ports = ( ArrayList<Object> ) res.get ( "ports" );
						if ( ports != null && ports.size ( ) != 0 )
						{
							Map<String , Object> portRange = ( Map<String , Object> ) ports.get ( 0 );
							Object fromPortObj = portRange.get ( "port_from" );
							Object toPortObj = portRange.get ( "port_to" );
							if ( fromPortObj != null && toPortObj != null )
							{
								if ( !fromPortObj.equals ( toPortObj ) )
								{
									hasRange = true;
								}
							}
						}
					}
				}
			}
		}
		return hasRange;
	}

	public static boolean hasIpRange ( Map<String , Object> res )
	{
		// Like hasIpOrPortRange without the port test: more than one ip entry, or a single one
		// with differing host_from and host_to.
		boolean hasIpRange = false;
		ArrayList<Object> ips = ( ArrayList<Object> ) res.get ( "ips" );
		if ( ips != null && ips.size ( ) != 0 )
		{
			if ( ips.size ( ) > 1 )
			{
				hasIpRange = true;
			}
			else
			{
				Map<String , Object> ipRange = ( Map<String , Object> ) ips.get ( 0 );
				Object ipFromObj = ipRange.get ( "host_from" );
				Object ipToObj = ipRange.get ( "host_to" );
				if ( ipFromObj != null && ipToObj != null )
				{
					if ( !ipFromObj.equals ( ipToObj ) )
					{
						hasIpRange = true;
					}
				}
			}
		}

		return hasIpRange;
	}

	/**
	 * convert IPv4 ip-address(string) to long
	 */
	public static long ipToLong ( String ip )
	{
		long[ ] part = new long[ 4 ];
		int pos1 = ip.indexOf ( "." );
		int pos2 = ip.indexOf ( "." , pos1 + 1 );
		int pos3 = ip.indexOf ( "." , pos2 + 1 );
		part[ 0 ] = Long.parseLong ( ip.substring ( 0 , pos1 ) );
		part[ 1 ] = Long.parseLong ( ip.substring ( pos1 + 1 , pos2 ) );
		part[ 2 ] = Long.parseLong ( ip.substring ( pos2 + 1 , pos3 ) );
		part[ 3 ] = Long.parseLong ( ip.substring ( pos3 + 1 ) );
		return ( part[ 0 ] << 24 ) + ( part[ 1 ] << 16 ) + ( part[ 2 ] << 8 )
				+ ( part[ 3 ] );
	}

	/**
	 * check the IP-address and port against the resource's ranges
	 */
	public static AccessFlags checkAccess ( Map<String , Object> res ,
			String ip , int port )
	{
		AccessFlags af = new AccessFlags ( );

		// default is a secure and readonly range, invisible to users
		af.setSecure ( true );
		af.setReadOnly ( true );
		af.setVisible ( false );

		// The checked ip is parsed before the lists are read, so a malformed ip throws even for a
		// resource without ranges.
		long lip = ipToLong ( ip );

		/* getting IP range and port range list */
		ArrayList<Object> ipList = ( ArrayList<Object> ) res.get ( "ips" );
		if ( null == ipList || ipList.size ( ) == 0 )
			return af;
		ArrayList<Object> portList = ( ArrayList<Object> ) res.get ( "ports" );
		// ips and ports are paired by index, so lists of different lengths return the default
		// flags unchanged.
		if ( null == portList || ipList.size ( ) == 0 || ipList.size ( ) != portList
				.size ( ) )
			return af;

		int ii = 0;
		for ( int total = ipList.size ( ); ii < total; ii++ )
		{
			Map<String , Object> ipRange = ( Map<String , Object> ) ipList
					.get ( ii );
			Map<String , Object> portRange = ( Map<String , Object> ) portList
					.get ( ii );
			long ipFrom, ipTo;
			int portFrom, portTo;

			try
			{
				ipFrom = ipToLong ( ( String ) ipRange.get ( "host_from" ) );
				ipTo = ipToLong ( ( String ) ipRange.get ( "host_to" ) );
				portFrom = Integer.parseInt ( ( String ) portRange
						.get ( "port_from" ) );
				portTo = Integer
						.parseInt ( ( String ) portRange.get ( "port_to" ) );
			}
			catch ( NumberFormatException e )
			{
				// An entry with a non-numeric endpoint is skipped rather than failing the whole
				// check.
				continue;
			}

			// check is in a IP range
			if ( lip < ipFrom || lip > ipTo )
				continue;

			if ( port < portFrom || port > portTo )
			{
				af.setSecure ( false );
				af.setReadOnly ( true );
				continue;
			}
			af.setReadOnly ( false );
			af.setVisible ( true );
			return af;
		}

		return af;
	}

	public static void openUrl ( Context ctx , String url )
	{
		try
		{
			Uri uri = Uri.parse ( url );
			// Any failure to start the viewer, such as no activity for the URI, is swallowed, so
			// callers cannot tell whether a page opened.
			ctx.startActivity ( new Intent ( Intent.ACTION_VIEW , uri ) );
		}
		catch ( Exception e )
		{
		}
	}

	public static void probePptp ( )
	{
		SystemConfiguration sc = SystemConfiguration.getInstance ( );
		ResourceManager rm = ResourceManager.getInstance ( );
		// With Other.vpntype set, only oneValue allows the probe; without it, Other.pptp_grpolicy
		// must be present and differ from falseValue.
		String vpntype = ( String ) sc.getValue ( 3 , "Other.vpntype" );
		if ( vpntype == null )
		{
			vpntype = ( String ) sc.getValue ( 3 , "Other.pptp_grpolicy" );
			if ( vpntype == null
					|| vpntype.equals ( SystemConfiguration.falseValue ) )
			{
				Log.logDebug ( "resource" , "no Other.pptp_grpolicy " );
				return;
			}
		}
		else
		{
			if ( !vpntype.equals ( SystemConfiguration.oneValue ) )
			{
				Log.logDebug ( "resource" , "no Other.pptp_grpolicy " );
				return;
			}
		}

		// The probe thread starts only when the SDK is not supported or the resource manager is
		// not TCP-only; otherwise nothing more happens.
		if ( !sc.isSdkSupported ( ) || !rm.isTcpOnly ( ) )
		{
			Log.logDebug ( "resource" , "create thread to test PPTP State." );
			PptpProbeThread pt = new PptpProbeThread ( sc );
			pt.start ( );
		}
	}
}
