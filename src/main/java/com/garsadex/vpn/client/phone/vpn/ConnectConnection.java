/*
 * Performs one connect request: once the system VPN service is bound, it asks the service to
 * connect with the wrapper's profile and credentials, then unbinds. Connection state itself
 * arrives later through broadcasts, not from this call's result.
 */
package com.garsadex.vpn.client.phone.vpn;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.net.vpn.IVpnService;
import android.net.vpn.VpnState;
import android.os.IBinder;

import com.garsadex.vpn.client.service.utils.logger.Log;

class ConnectConnection implements ServiceConnection {
	final VpnWrapper owner;

	ConnectConnection(VpnWrapper owner) {
		this.owner = owner;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		try {
			IVpnService vpn = IVpnService.Stub.asInterface(service);
			// The returned boolean is only logged; the tunnel's actual state is reported by
			// connectivity broadcasts.
			if (vpn.connect(owner.profile, owner.username, owner.password)) {
				Log.logDebug("VpnWrapper", "IVpnService.connect() succeeded.");
			} else {
				Log.logDebug("VpnWrapper", "IVpnService.connect() failed!!");
			}
		} catch (Throwable t) {
			Log.logErrorThrowable("VpnWrapper", "connect()", t);
			// Any throwable becomes an IDLE broadcast with code 101 for this profile's name.
			owner.vpnManager.broadcastConnectivity(owner.profile.getName(), VpnState.IDLE,
					101);
		} finally {
			// Unbinding in finally makes this binding single-use, whether the call succeeded or
			// threw.
			owner.context.unbindService(this);
		}

	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		owner.checkStatus();
	}
}
