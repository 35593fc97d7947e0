/*
 * On each connectivity broadcast, asks ConnectivityManager for the mobile and Wi-Fi networks and
 * reports to SvpnActivity.onEthStateChanged whether either of them is connected.
 */
package com.garsadex.vpn.client.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garsadex.vpn.client.service.utils.logger.Log;

class NetworkStateReceiver extends BroadcastReceiver {
	final SvpnActivity activity ;
	
	NetworkStateReceiver(SvpnActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// The result is false only when both networks are null or not connected; one connected
		// network is enough for true. No other network type is queried.
		if ((mobileNetInfo == null || !mobileNetInfo.isConnected())
				&& (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
			SvpnActivity.onEthStateChanged(this.activity, false);
			Log.logDebug("SvpnActivity", "Network is disconnected.");
		} else {
			SvpnActivity.onEthStateChanged(this.activity, true);
			Log.logDebug("SvpnActivity", "Network is connected.");
		}
	}

}
