/*
 * Acts on a version-check result. For VERSION_OK it first builds login data through
 * Authentication.create(1) and stores it as preAuthResult; a null bundle marks the connect as
 * failed, ends the update phase and shows dialog 5 instead of going on. In every other case it
 * ends the update phase and posts a ConnectVersionResultRunnable to the UI thread to choose the
 * next step.
 */
package com.garsadex.vpn.client.phone;

import com.garsadex.vpn.client.service.auth.Authentication;
import com.garsadex.vpn.client.update.VersionResult;

class ConnectVersionCheckRunnable implements Runnable {
    final ConnectActivity activity;
    final VersionResult result;

    ConnectVersionCheckRunnable(ConnectActivity connectActivity, VersionResult versionResult) {
        this.activity = connectActivity;
        this.result = versionResult;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.result == VersionResult.VERSION_OK) {
            Authentication create = Authentication.create(1);
            if (create == null) {
                // A null authenticator throws, while a null login bundle below is handled as a
                // failed connect.
                throw new IllegalArgumentException("Authentication params is invalid");
            }
            this.activity.preAuthResult = create.getLoginBundle();
            if (this.activity.preAuthResult == null) {
                this.activity.previousConnectFailed = true;
                this.activity.onUpdateFinished();
                final ConnectActivity connectActivity = this.activity;
                connectActivity.runOnUiThread(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        connectActivity.showDialog(5);
                    }
                });
                return;
            }
        }
        this.activity.onUpdateFinished();
        this.activity.runOnUiThread(new ConnectVersionResultRunnable(this));
    }
}
