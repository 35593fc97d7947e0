/*
 * Receives the outcome of a version check started from ConnectActivity and moves the activity on.
 * Failure sets previousConnectFailed, ends the update phase and shows dialog 5. Completion hands
 * the result to updateOrGoOut and records the server version. Cancel only ends the update phase.
 * Each outcome is logged.
 */
package com.garsadex.vpn.client.phone;

import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.update.VersionCheckListener;
import com.garsadex.vpn.client.update.VersionResult;

class ConnectUpdateCallback implements VersionCheckListener {
    final ConnectActivity activity;

    ConnectUpdateCallback(ConnectActivity connectActivity) {
        this.activity = connectActivity;
    }

    @Override // com.garsadex.vpn.client.update.VersionCheckListener
    public void onFailure() {
        Log.logVerbose("ConnectActivity", "[连接]检查更新失败");
        // Flag, finish and dialog come in the same order as on the null-login path in
        // ConnectVersionCheckRunnable.
        this.activity.previousConnectFailed = true;
        this.activity.onUpdateFinished();
        this.activity.showDialog(5);
    }

    /**
     * The server version is stored only after updateOrGoOut returns, so that handler still
     * sees the previous value.
     */
    @Override // com.garsadex.vpn.client.update.VersionCheckListener
    public void onComplete(VersionResult versionResult, String serverVersion) {
        Log.logVerbose("ConnectActivity", "[连接]检查更新完成");
        this.activity.updateOrGoOut(versionResult);
        this.activity.serverVersion = serverVersion;
        Log.logInfo("ConnectActivity", "mServerVersion : " + this.activity.serverVersion);
    }

    /**
     * Unlike onFailure, a cancel sets no failure flag and shows no dialog.
     */
    @Override // com.garsadex.vpn.client.update.VersionCheckListener
    public void onCancel() {
        Log.logVerbose("ConnectActivity", "[连接]取消检查更新");
        this.activity.onUpdateFinished();
        Log.logDebug("ConnectActivity", "update cancel");
    }
}
