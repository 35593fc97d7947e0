/*
 * Finishes the session switch for message 13. A missing bundle or a nonzero "error" ends the
 * switch and broadcasts 0x40000002. Otherwise the bundle becomes the app parameters and
 * applyResolution continues the switch.
 */
package com.garsadex.vpn.client.rdp.session;

import android.os.Handler;
import android.os.Message;

class SessionHandler extends Handler
{

	final RdpSession session;

	SessionHandler(RdpSession rdpsession)
	{
		session = rdpsession;
	}

	@Override
	public void handleMessage(Message message)
	{
		switch (message.what)
		{
		case 13:
			if (message.getData() == null)
			{
				session.switchStatus = 0;
				session.connStatus = 0x40000002;
				session.broadcastStatus();
			} else
			if (message.getData().getInt("error") != 0)
			{
				session.switchStatus = 0;
				session.connStatus = 0x40000002;
				session.broadcastStatus();
			} else
			{
				session.connector.getRdpConn().options.setRappParam(message.getData());
				session.applyResolution();
			}
			break;

		default:
			break;
		}
	}
}
