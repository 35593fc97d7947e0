/*
 * Stand-in for the hidden platform API android.net.vpn (removed after Android 4): creates profiles, starts and
 * binds the VPN service (here StandInVpnService in the app's own process) and sends and receives the
 * connectivity broadcast ("vpn.connectivity" with extras profile_name, connection_state and err) that reports
 * each state change of a profile.
 */
package android.net.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;

public class VpnManager {
	private static final String ACTION_VPN_CONNECTIVITY = "vpn.connectivity";
	private static final String BROADCAST_PROFILE_NAME = "profile_name";
	private static final String BROADCAST_CONNECTION_STATE = "connection_state";
	private static final String BROADCAST_ERROR_CODE = "err";

	private final Context context;

	public VpnManager(Context context) {
		this.context = context;
	}

	/** Only PPTP profiles exist in this stand-in; the customized flag has no effect. */
	public VpnProfile createVpnProfile(VpnType type, boolean customized) {
		return new PptpProfile();
	}

	public void startVpnService() {
		context.startService(new Intent(context, StandInVpnService.class));
	}

	public boolean bindVpnService(ServiceConnection c) {
		return context.bindService(new Intent(context, StandInVpnService.class), c, Context.BIND_AUTO_CREATE);
	}

	public void broadcastConnectivity(String profileName, VpnState state) {
		broadcastConnectivity(profileName, state, 0);
	}

	/** An error code of 0 means no error and is left out of the broadcast. */
	public void broadcastConnectivity(String profileName, VpnState state, int error) {
		Intent intent = new Intent(ACTION_VPN_CONNECTIVITY);
		intent.putExtra(BROADCAST_PROFILE_NAME, profileName);
		intent.putExtra(BROADCAST_CONNECTION_STATE, state);
		if (error != 0) {
			intent.putExtra(BROADCAST_ERROR_CODE, error);
		}
		// Kept inside the app, whose receivers are registered as not exported.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	public void registerConnectivityReceiver(BroadcastReceiver r) {
		IntentFilter filter = new IntentFilter(ACTION_VPN_CONNECTIVITY);
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(r, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(r, filter);
		}
	}

	public void unregisterConnectivityReceiver(BroadcastReceiver r) {
		context.unregisterReceiver(r);
	}
}
