/*
 * Broadcast receiver whose onReceive does nothing with any intent it gets.
 */
package com.garsadex.vpn.client.model.svpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SvpnEnableReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
	}
}
