/*
 * Dispatches RdpManager's messages by code: 1 and 13 forward session events and connect results
 * only while dispatchEnabled is set, 18 restarts a protocol session, 14 and 17 release or close.
 */
package com.garsadex.vpn.client.rdp;

import android.os.Handler;
import android.os.Message;

import com.garsadex.vpn.client.rdp.session.RdpSession;
import com.garsadex.vpn.rdp.proto.RdpProtocol;

class RdpHandler extends Handler
{
	final RdpManager manager;
	/**
	 * Toggled by RdpManager.connect and launchViewActivity; while false, codes 1 and 13 are
	 * dropped.
	 */
	public boolean dispatchEnabled = false;

	RdpHandler(RdpManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 1:
			if (dispatchEnabled)
			{
				manager.onSessionEvent((RdpSession)msg.obj,
						msg.arg1, msg.arg2, msg.getData());
			}
			break;

		case 13:
			if (dispatchEnabled)
			{
				manager.onConnectResult(msg.getData());
			}
			break;

		case 18:
			RdpProtocol.startSession(msg.getData(), RdpManager.getInstance(), this);
			break;

		case 14:
			manager.releaseIfIdle();
			break;

		case 17:
			manager.closeSession((RdpSession)msg.obj);
			break;

		default:
			break;
		}
	}
}
