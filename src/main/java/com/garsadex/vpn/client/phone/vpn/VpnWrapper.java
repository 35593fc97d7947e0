/*
 * Holds one process-wide PPTP VPN profile and drives the system VPN service through short-lived
 * bindings for connect, disconnect and status checks. Server name, username and password must be
 * set before connect, because ConnectConnection reads them from the package-private fields once
 * the service is bound. State and error are not returned by those calls; StateReceiver writes them
 * from connectivity broadcasts, which arrive only after registerStateReceiver, and it tells the
 * optional listener of each change.
 */
package com.garsadex.vpn.client.phone.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.vpn.PptpProfile;
import android.net.vpn.VpnManager;
import android.net.vpn.VpnProfile;
import android.net.vpn.VpnState;
import android.net.vpn.VpnType;
import android.os.ConditionVariable;

import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.utils.logger.Log;

public class VpnWrapper {
	private static VpnWrapper instance = null;

	/**
	 * Package-private so the helper connection and receiver classes can read and update these
	 * fields directly.
	 */
	Context context = null;
	VpnProfile profile = null;
	VpnManager vpnManager = null;
	String username = null;
	String password = null;
	/**
	 * Starts as IDLE and changes only when StateReceiver handles a broadcast carrying this
	 * profile's name.
	 */
	VpnState state = null;
	int error = 0;
	VpnStateListener listener = null;
	StatusChecker statusChecker = null;

	BroadcastReceiver stateReceiver = new StateReceiver(this);

	/**
	 * Synchronized so concurrent first calls create a single instance, built from the application
	 * context.
	 */
	public static synchronized VpnWrapper getInstance() {
		if (instance == null) {
			instance = new VpnWrapper(SFApplication.getContext());
		}
		return instance;
	}

	private VpnWrapper(Context context) {
		this.context = context;
		vpnManager = new VpnManager(context);
		profile = vpnManager.createVpnProfile(VpnType.PPTP, false);
		// StateReceiver compares broadcasts against this name, and every IDLE broadcast sent from
		// these classes uses it.
		profile.setName("SSLVPN");
		profile.setId("{0D817347-3D14-44AA-AB57-D912AE90AE69}");
		((PptpProfile)profile).setEncryptionEnabled(true);

		state = VpnState.IDLE;
		error = 0;

		statusChecker = new StatusChecker(this);
	}

	public void setServerName(String server) {
		profile.setServerName(server);
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setEncryptionEnabled2(boolean enable){
		((PptpProfile)profile).setEncryptionEnabled(enable);
	}

	public VpnState getState() {
		return state;
	}

	/**
	 * Takes the same monitor StateReceiver holds while calling the listener, so a swap never
	 * happens mid-callback; passing null stops notifications.
	 */
	public void setListener(VpnStateListener listener) {
		synchronized (this) {
			this.listener = listener;
		}
	}

	final void checkStatus() {
		// update current state by checking system
		ConditionVariable c = new ConditionVariable();
		c.close();

		StatusCheckConnection conn = new StatusCheckConnection(this, c);
		if (vpnManager.bindVpnService(conn)) {
			// Blocks the calling thread for up to 1000 ms waiting for the binding and broadcasts
			// IDLE on timeout; if the bind is refused, nothing is broadcast and the method returns
			// at once.
			if (!c.block(TIMEOUT_CHECK_STATUS_FROM_CONNECTION)) {
				vpnManager.broadcastConnectivity(profile.getName(), VpnState.IDLE);
			}
		}
	}

	public void startStatusCheckThread() {
		StatusCheckThread thread = new StatusCheckThread(this);
		thread.start();
	}

	public void connect() {
		vpnManager.startVpnService();
		String serviceStr = profile.getServerName();
		// The password is logged only as a fixed mask, never its value.
		Log.logDebug(TAG, String.format("connect profile:%s service:%s username:%s password:%s.", profile, serviceStr, username, "******"));
		ConnectConnection conn = new ConnectConnection(this);
		// If the bind is refused, a status check runs instead so the stored state reflects what
		// the system reports.
		if (!vpnManager.bindVpnService(conn)) {
			checkStatus();
		}
	}

	public void disconnect() {
		Log.logDebug(TAG, "disconnect pptp.");
		DisconnectConnection conn = new DisconnectConnection(this);
		if (!vpnManager.bindVpnService(conn)) {
			checkStatus();
		}
	}

	/**
	 * Until this is called, getState keeps returning IDLE or the last stored value, and the
	 * listener hears nothing.
	 */
	public void registerStateReceiver() {
		// update state and error
		vpnManager.registerConnectivityReceiver(stateReceiver);
		Log.logDebug(TAG, "Boardcast receiver registerd: " + stateReceiver.toString());
	}

	public void unregisterStateReceiver() {
		vpnManager.unregisterConnectivityReceiver(stateReceiver);
		Log.logDebug(TAG, "Boardcast receiver unregisterd: " + stateReceiver.toString());
	}

	/**
	 * Milliseconds that checkStatus waits for the status-check binding.
	 */
	static final long TIMEOUT_CHECK_STATUS_FROM_CONNECTION = 1000;

	private static final String TAG = "VpnWrapper";

}
