package com.garsadex.vpn.client.service.mdm.operation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * When Wi-Fi connects to a network, the Wi-Fi rules are applied again, so a network outside the
 * whitelist is removed at once.
 */
class WifiStateReceiver extends BroadcastReceiver {
	final WifiNetworkPolicy policy;

	WifiStateReceiver(WifiNetworkPolicy policy) {
		this.policy = policy;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		if (info != null && info.isConnected()) {
			Log.logInfo("DPMNet", "wifi connected, apply wifi rule");
			policy.applyWifiPolicy();
		}
	}
}
