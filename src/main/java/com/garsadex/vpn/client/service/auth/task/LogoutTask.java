/*
 * Logs the user out in the background. It stops the VPN service, then sends a logout for the
 * currently stored twfid to the host read from global settings. It reports to an AuthCallback
 * through onStart, onRunning, and then onResult or onCancel. Unlike the other tasks, it does not
 * wait on the controller's shared condition.
 */
package com.garsadex.vpn.client.service.auth.task;

import android.os.AsyncTask;

import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.l3vpn.service.VpnServiceManager;

class LogoutTask extends AsyncTask<Void, Void, Void> {
    private final String host;
    private VpnServiceManager vpnManager;
    private AuthCallback listener;

    LogoutTask(AuthCallback listener) {
        this.listener = listener;
        vpnManager = VpnServiceManager.getInstance();
        SettingManager manager = SettingManager.getInstance();
        host = (String)manager.getGlobal("global_host");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.logInfo("AuthTaskManager", "Start logout task.");
        listener.onStart(AuthTaskType.TYPE_LOGOUT);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return runLogout(params);
    }

    protected Void runLogout(Void... params) {
        // This runs on the worker thread, not on the main thread like onStart and onResult.
        listener.onRunning(AuthTaskType.TYPE_LOGOUT);

        // Below API level 14 the service is left alone and only the server logout is sent.
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            vpnManager.stopService();
        }

        final SystemConfiguration sysConf = SystemConfiguration.getInstance();
        final String deviceId = sysConf.getSslCipherSuite();

        final SettingManager sm = SettingManager.getInstance();
        final String twfid = (String) sm.lookupSetting("twfid.twfid");
        // The result of performLogout is ignored, so listeners get the same onResult with a null
        // param whether or not the logout succeeded.
        AuthTaskManager.performLogout(host, twfid, deviceId);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        onLogoutResult(result);
    }

    protected void onLogoutResult(Void result) {
        super.onPostExecute(result);
        Log.logInfo("AuthTaskManager", "Logout task finish.");
        listener.onResult(AuthTaskType.TYPE_LOGOUT, null);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        listener.onCancel(AuthTaskType.TYPE_LOGOUT);
    }
}
