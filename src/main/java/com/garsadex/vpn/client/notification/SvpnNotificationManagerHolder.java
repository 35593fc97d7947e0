/*
 * Builds the single SvpnNotificationManager once, when INSTANCE is first read.
 */
package com.garsadex.vpn.client.notification;

class SvpnNotificationManagerHolder
{

	static final SvpnNotificationManager INSTANCE;

	static
	{
		INSTANCE = new SvpnNotificationManager();
	}

	SvpnNotificationManagerHolder()
	{
	}
}
