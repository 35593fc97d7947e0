/*
 * Reacts to the APK download on behalf of AutoUpdateClient. A failure frees the token and still
 * tells the user about the new version, and a cancel only frees the token. Completion posts a
 * NotifyUpdateTask, which shows the notice and then frees the token.
 */
package com.garsadex.vpn.client.update;

import com.garsadex.vpn.client.service.utils.logger.Log;

class DownloadCallback implements ApkDownloadListener {
    final AutoUpdateClient client;

    DownloadCallback(AutoUpdateClient autoUpdateClient) {
        client = autoUpdateClient;
    }

    @Override
    public void onProgress(int progress) {
        Log.logDebugFormat("Updater","download progress:%d",progress);
    }

    @Override
    public void onFailure() {
        Log.logError("Updater", "down load error");
        client.cancelUpdate();
        client.showUpdateNotification();
    }

    @Override
    public void onComplete(String apkPath, boolean complete) {
        Log.logDebugFormat("Updater","down success, path:%s, cache:%b",apkPath,complete);
        client.postUpdateNotification();
    }

    @Override
    public void onCancel() {
        Log.logError("Updater", "download cancel");
        client.cancelUpdate();
    }
}
