package com.garsadex.vpn.client.rdp;

import android.content.Context;

import java.net.InetSocketAddress;
import java.util.ArrayList;

/**
 * Interface of RDP Module for external objects.
 *
 */
public interface RdpEnvironment
{
	/**
	 * Get the context of current application.
	 *
	 * @return Current application context.
	 */
	Context getContext();

	/**
	 * Get the SSL-VPN server address in IP format.
	 *
	 * @return Server address container.
	 */
	InetSocketAddress getServerAddress();

	/**
	 * Get the login token of the current user.
	 *
	 * @return login token bytes, empty if none.
	 */
	byte[] getUserName();

	/**
	 * Get the SSL Certificate of current connection.
	 *
	 * @return SSL Certificate, empty if no certificate used.
	 */
	byte[] getCertificate();

	/**
	 * Get id list of remote application list.
	 *
	 * @return Current remote application id list.
	 */
	ArrayList<Integer> getSettingIds();

	/**
	 * RdpManager's implementation returns SystemConfiguration's version string here, or an empty
	 * string when that is null, so callers never receive null.
	 */
	String getServerHost();

	/**
	 * Gets PC access display mode.
	 */
	public int getDisplayMode();
}
