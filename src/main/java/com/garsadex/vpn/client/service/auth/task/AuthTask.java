/*
 * Runs one authentication off the main thread and gives the outcome to an AuthTaskListener. The
 * constructor captures the host, the value from getSslCipherSuite and an optional twfid to log
 * out. authenticate then waits on the controller's shared condition and starts an AuthThread that
 * reads those fields. It polls that thread until it ends or the task is cancelled. deliverResult
 * records a successful logout of the last stored twfid before calling onResult.
 */
package com.garsadex.vpn.client.service.auth.task;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.auth.Authentication;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.concurrent.atomic.AtomicBoolean;

class AuthTask extends AsyncTask<Bundle, Integer, Authentication> {
    /**
     * Set by the AuthThread when performLogout succeeds and read on the main thread in
     * deliverResult, which is why it is atomic.
     */
    final AtomicBoolean loggedOut = new AtomicBoolean(false);

    final String host;
    final String deviceId;
    final String logoutTwfid;

    final AuthTaskManager controller;
    private AuthTaskListener listener;

    Authentication session;
    Bundle extras;

    AuthTask(AuthTaskManager controller, Authentication session, Bundle extras, AuthTaskListener listener) {
        this.controller = controller;
        this.session = session;
        this.extras = extras;
        this.listener = listener;

        SettingManager sm = SettingManager.getInstance();
        this.host = (String) sm.getGlobal("global_host");

        SystemConfiguration sysConf = SystemConfiguration.getInstance();
        this.deviceId = sysConf.getSslCipherSuite();

        // This is null when no extras were given or the key is absent, and AuthThread then skips
        // its logout step.
        this.logoutTwfid = (this.extras != null) ?
                this.extras.getString("key.string.twfid_need_logout") : null;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected Authentication doInBackground(Bundle ... extras) {
        return authenticate(extras);
    }

    protected Authentication authenticate(Bundle ... extras) {
        Log.logInfo("AuthTaskManager", "Authentication task executed.");

        // Waits until no other task holds the controller's condition, then closes it so later
        // tasks wait. It is reopened below once this run finishes.
        controller.condition.block();
        controller.condition.close();

        Authentication session = this.session;
        Log.logDebugFormat("AuthTaskManager", "Authentication task started. (type: %d)",
                session.getAuthType());

        final AuthThread authThread = new AuthThread(this, "AuthTaskThread");
        authThread.start();

        // Joining in 50 ms slices lets a cancel be noticed within about that time. An interrupt is
        // swallowed, so the loop simply checks again. Cancelling ends only this wait and leaves
        // the thread running.
        while (authThread.isAlive() && !isCancelled()) {
            try {
                authThread.join(50); // timeout == 50 ms
            } catch (InterruptedException e) {}
        }

        Authentication result = null;
        if (isCancelled()) {
            Log.logInfo("AuthTaskManager", "Authentication cancelled.");
        } else {
            Log.logInfo("AuthTaskManager", "Authentication done.");
            result = session;
        }

        controller.condition.open();
        return result;
    }

    @Override
    protected void onPostExecute(Authentication result) {
        deliverResult(result);
    }

    protected void deliverResult(Authentication result) {
        if (this.loggedOut.get()) {
            final SettingManager sm = SettingManager.getInstance();
            final String lastTwfid = (String) sm.lookupSetting("twfid.last_twfid");
            // The logout flag is saved only when the twfid that AuthThread logged out equals the
            // last twfid saved in settings.
            if (TextUtils.equals(this.logoutTwfid, lastTwfid)) {
                Log.logInfo("AuthTaskManager", "last twfId loggedOut success, clear it");
                sm.putSetting("twfid.logout", true);
                sm.saveTwfid();
            }
        }
        listener.onResult(result, extras);
    }


    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after a cancel, so the listener gets
        // onFinish and never onResult.
        listener.onFinish();
    }
}
