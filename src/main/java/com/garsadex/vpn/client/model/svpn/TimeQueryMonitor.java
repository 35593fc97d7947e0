package com.garsadex.vpn.client.model.svpn;

import com.garsadex.vpn.client.service.timeqry.TimeQryMessage;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * Subscriber on the model's event bus for the messages of TimeQryService: 1 the gateway ended the
 * session, 2 the session id was renewed, 3 the gateway answers, 4 the gateway cannot be reached.
 */
public class TimeQueryMonitor {
	private static final String TAG = "SvpnModel";

	final SvpnModel model;

	TimeQueryMonitor(SvpnModel model) {
		this.model = model;
	}

	public void onEventMainThread(TimeQryMessage msg) {
		Log.logInfo(TAG, "TimeQuery message:" + msg.code);
		switch (msg.code) {
			case 1:
				model.handleServerLogout();
				break;
			case 2:
				// TimeQryService has already stored the new session id and its cookies.
				Log.logInfo(TAG, "TimeQuery session updated");
				break;
			case 4:
				// Offline, OnLineManager retries the ticket or twfid authentication.
				model.setOffLineState(false);
				break;
			default:
				break;
		}
	}
}
