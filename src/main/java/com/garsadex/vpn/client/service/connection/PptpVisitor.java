/*
 * Opens PPTP-related web pages in an external viewer. visit builds an http or https URL for a
 * resource from its host, its first port and the path of its host entry. openHelp and openL2tpHelp
 * open localized help pages on the gateway host domain. accepts always answers false.
 */
package com.garsadex.vpn.client.service.connection;

import android.content.Context;

import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.Map;

public class PptpVisitor extends ResourceVisitor
{
	public boolean accepts ( Map<String , Object> res )
	{
		return false;
	}

	public VisitResult visit ( Context ctx , Map<String , Object> res )
	{
		String url = buildUrl ( res );
		VisitResult result;
		// A null or blank URL, which buildUrl returns for services other than http and https,
		// reports failure. Otherwise success is returned even if the viewer did not open, since
		// openUrl swallows its errors.
		if ( url == null || url.trim ( ).equals ( "" ) )
		{
			result = VisitResult.failure;
		}
		else
		{
			Log.logDebug ( "resource" , "visit PPTP resource." );
			openUrl ( ctx , url );
			result = VisitResult.success;
		}
		return result;
	}

	public void openHelp ( Context ctx )
	{
		SystemConfiguration sc = SystemConfiguration.getInstance ( );
		String vpntype = ( String ) sc.getValue ( 3 , "Other.vpntype" );
		String url;
		// The language follows CommonUtils.isChinese, and a present Other.vpntype selects the page
		// in the pptphelp subdirectory.
		if ( CommonUtils.isChinese ( ) )
		{
			if ( vpntype != null )
			{
				url = getGlobalHostDomain ( )
						+ "/com/pptphelp/androidpptp_cs_help.html?language=zh_CN";
			}
			else
			{
				url = getGlobalHostDomain ( )
						+ "/com/androidpptp_cs_help.html?language=zh_CN";
			}
		}
		else
		{
			if ( vpntype != null )
			{
				url = getGlobalHostDomain ( )
						+ "/com/pptphelp/androidpptp_cs_help.html?language=en_US";
			}
			else
			{
				url = getGlobalHostDomain ( )
						+ "/com/androidpptp_cs_help.html?language=en_US";
			}
		}

		openUrl ( ctx , url );
	}

	public void openL2tpHelp ( Context ctx )
	{
		String url;
		if ( CommonUtils.isChinese ( ) )
		{
			url = getGlobalHostDomain ( )
					+ "/com/l2tphelp/androidl2tp_cs_help.html?language=zh_CN";
		}
		else
		{
			url = getGlobalHostDomain ( )
					+ "/com/l2tphelp/androidl2tp_cs_help.html?language=en_US";
		}

		openUrl ( ctx , url );
	}

	public boolean isHttpService ( Map<String , Object> res )
	{
		// The match ignores case; a resource without an svc entry throws NullPointerException.
		String svc = res.get ( "svc" ).toString ( ).toLowerCase ( );

		if ( svc.equals ( "http" ) || svc.equals ( "https" ) )
			return true;

		return false;
	}

	public String buildUrl ( Map<String , Object> res )
	{
		String spec = "", secure, port;
		String surl = null;

		String svc = res.get ( "svc" ).toString ( ).toLowerCase ( );
		surl = getHost ( res );

		port = getPort ( res );
		// Both indexes are taken on the untruncated host, so any colon after the scheme, even one
		// inside a path, counts as an explicit port and suppresses the added one.
		int lx = surl.indexOf ( "://" );
		int lq = surl.indexOf ( ":" , ( ( lx >= 0 ) ? ( lx + "://".length ( ) )
				: ( 0 ) ) );
		int fx = surl.indexOf ( "/" , ( ( lx >= 0 ) ? ( lx + "://".length ( ) )
				: ( 0 ) ) );
		if ( -1 != fx )
			surl = surl.substring ( 0 , fx );
		if ( svc.equals ( "http" ) )
		{
			// Default ports are left out: http on 80 or https on 443 adds no suffix.
			spec = port.equals ( "80" ) ? "" : ":" + port;
			secure = "http://";
		}
		else if ( svc.equals ( "https" ) )
		{
			spec = port.equals ( "443" ) ? "" : ":" + port;
			secure = "https://";
		}
		else
			return null;

		if ( -1 == lx )
			surl = secure + surl;
		if ( -1 == lq )
			surl += spec;

		String hostUrl = ( String ) res.get ( "host" );
		String hostSuffix = null;
		if ( hostUrl != null )
		{
			int hx = hostUrl.indexOf ( "://" );
			int lh = ( ( hx != -1 ) ? hostUrl.indexOf ( "/" , hx + "://"
					.length ( ) ) : hostUrl
					.indexOf ( "/" ) );
			if ( -1 != lh )
				hostSuffix = hostUrl.substring ( lh );
		}
		if ( hostSuffix != null )
			surl += hostSuffix;
		return surl;
	}
}
