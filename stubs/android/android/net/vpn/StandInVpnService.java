/*
 * Stand-in for the hidden platform API android.net.vpn (removed after Android 4): the platform VPN service that
 * VpnManager starts and binds. It runs in the app's process and hands out a StandInVpnBinder.
 */
package android.net.vpn;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class StandInVpnService extends Service {
	private final StandInVpnBinder binder = new StandInVpnBinder(this);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
