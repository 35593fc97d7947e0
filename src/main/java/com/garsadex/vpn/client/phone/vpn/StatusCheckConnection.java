/*
 * Asks the bound VPN service to report the profile's status, which arrives as a connectivity
 * broadcast, and wakes the thread waiting in VpnWrapper.checkStatus.
 */
package com.garsadex.vpn.client.phone.vpn;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.net.vpn.IVpnService;
import android.net.vpn.VpnState;
import android.os.ConditionVariable;
import android.os.IBinder;

import com.garsadex.vpn.client.service.utils.logger.Log;

class StatusCheckConnection implements ServiceConnection {
	final VpnWrapper owner;
	final ConditionVariable signal;

	StatusCheckConnection(VpnWrapper owner, ConditionVariable conditionVariable) {
		this.owner = owner;
		signal = conditionVariable;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// Opening before the remote call releases the waiting thread as soon as the binding
		// exists, not when the check finishes.
		signal.open();
		try {
			IVpnService vpn = IVpnService.Stub.asInterface(service);
			vpn.checkStatus(owner.profile);
		} catch (Throwable t) {
			Log.logErrorThrowable("VpnWrapper", "checkStatus()", t);
			// A failed check falls back to broadcasting IDLE for the profile.
			owner.vpnManager.broadcastConnectivity(owner.profile.getName(), VpnState.IDLE);
		} finally {
			owner.context.unbindService(this);
		}

	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		signal.open();
		owner.vpnManager.broadcastConnectivity(owner.profile.getName(), VpnState.IDLE);
		owner.context.unbindService(this);
	}

}
