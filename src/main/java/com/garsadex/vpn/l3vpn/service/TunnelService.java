/*
 * Acts as the Android VpnService the system runs for the tunnel and passes its lifecycle on to the
 * shared VpnServiceManager. onCreate wraps this service in a VpnServiceTunnel. Each start command
 * with an intent passes that tunnel to the manager, along with the launch mode and login state
 * decoded from intent extras. onRevoke hands the tunnel back for teardown, and onDestroy tells the
 * manager to reset.
 */
package com.garsadex.vpn.l3vpn.service;

import android.app.Service;
import android.content.Intent;
import android.net.VpnService;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.utils.ResourceStrings;
import com.garsadex.vpn.client.service.utils.logger.Log;

public class TunnelService  extends VpnService {

    private VpnServiceManager vpnServiceManager;
    private VpnTunnel tunManager;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.logInfo("TunnelService","VpnService onCreate.");
        Log.logAssert("TunnelService", ResourceStrings.getString(R.string.opt_l3vpn_start));

        vpnServiceManager = VpnServiceManager.getInstance();
        tunManager = new VpnServiceTunnel(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.logInfo("TunnelService", "VpnService onStartCommand, TunnelService start.");
        // A null intent comes when the system recreates the sticky service; nothing is passed to
        // the manager then, so it keeps its current state.
        if (intent == null) {
            Log.logInfo("TunnelService", "VpnService onStartCommand, TunnelService start. intent is null");
        } else {
            NetType mode = parseLaunchMode(intent);
            LoginState state = parseLoginState(intent);
            vpnServiceManager.onServiceStart(tunManager, mode, state);
        }

        // START_STICKY asks the system to recreate the service after it is killed, which is where
        // the null intent above comes from.
        return Service.START_STICKY;
    }

    @Override
    public void onRevoke() {
        super.onRevoke();
        Log.logInfo("TunnelService","VpnService onRevoke, TunnelService permission already revoke.");
        vpnServiceManager.onServiceRevoke(tunManager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.logInfo("TunnelService","VpnService onDestroy, TunnelService stop.");
        vpnServiceManager.onServiceStop();
        tunManager = null;
    }

    private NetType parseLaunchMode(Intent intent) {
        // A missing extra yields -1, which is handed to NetType.fromValue; the login state extra
        // is decoded the same way.
        return NetType.fromValue(intent.getIntExtra(VpnServiceManager.LAUNCH_TYPE_KEY, -1));
    }

    private LoginState parseLoginState(Intent intent) {
        return LoginState.fromValue(intent.getIntExtra(VpnServiceManager.LOGIN_STATE_KEY, -1));
    }
}
