/*
 * Stand-in for the hidden platform API android.net.vpn (removed after Android 4): the service side of
 * IVpnService. It keeps the name of the connected profile for the whole process and answers each call with the
 * connectivity broadcast the platform service sent. No tunnel is built: connect only reports CONNECTING and then
 * CONNECTED for the profile, and disconnect reports IDLE.
 */
package android.net.vpn;

import android.app.Service;

class StandInVpnBinder extends IVpnService.Stub {
	/** Name of the profile reported as connected, or null while idle. */
	private static String connectedProfile = null;

	final Service service;

	StandInVpnBinder(Service service) {
		this.service = service;
	}

	@Override
	public boolean connect(VpnProfile profile, String username, String password) {
		VpnManager manager = new VpnManager(service);
		manager.broadcastConnectivity(profile.getName(), VpnState.CONNECTING);
		synchronized (StandInVpnBinder.class) {
			connectedProfile = profile.getName();
		}
		manager.broadcastConnectivity(profile.getName(), VpnState.CONNECTED);
		return true;
	}

	@Override
	public void disconnect() {
		String name;
		synchronized (StandInVpnBinder.class) {
			name = connectedProfile;
			connectedProfile = null;
		}
		if (name != null) {
			new VpnManager(service).broadcastConnectivity(name, VpnState.IDLE);
		}
		// The service was started by VpnManager.startVpnService for the connection, which is over now.
		service.stopSelf();
	}

	@Override
	public void checkStatus(VpnProfile profile) {
		VpnState state;
		synchronized (StandInVpnBinder.class) {
			state = profile.getName().equals(connectedProfile) ? VpnState.CONNECTED : VpnState.IDLE;
		}
		new VpnManager(service).broadcastConnectivity(profile.getName(), state);
	}
}
