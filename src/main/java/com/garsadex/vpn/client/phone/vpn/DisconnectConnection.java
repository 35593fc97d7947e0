/*
 * Performs one disconnect request against the bound VPN service and unbinds straight after. If the
 * call throws, or the service connection is lost, it asks the wrapper to check status again so the
 * stored state is refreshed.
 */
package com.garsadex.vpn.client.phone.vpn;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.net.vpn.IVpnService;
import android.os.IBinder;

import com.garsadex.vpn.client.service.utils.logger.Log;

class DisconnectConnection implements ServiceConnection {
	final VpnWrapper owner;

	DisconnectConnection(VpnWrapper owner) {
		this.owner = owner;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		try {
			IVpnService vpn = IVpnService.Stub.asInterface(service);
			vpn.disconnect();
		} catch (Throwable t) {
			Log.logErrorThrowable("VpnWrapper", "disconnect()", t);
			owner.checkStatus();
		} finally {
			owner.context.unbindService(this);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		owner.checkStatus();
	}
}
