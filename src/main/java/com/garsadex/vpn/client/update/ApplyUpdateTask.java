/*
 * Runs on the main thread once a check finds a required update. It records the server version on
 * the client, then opens the update screen when the update is forced, posts a notice when Wi-Fi is
 * down, or else starts the APK download.
 */
package com.garsadex.vpn.client.update;

import com.garsadex.vpn.client.service.utils.logger.Log;

class ApplyUpdateTask implements Runnable {
    final String version;
    final AutoUpdateClient client;

    ApplyUpdateTask(AutoUpdateClient updateClient, String version) {
        client = updateClient;
        this.version = version;
    }

    @Override
    public void run() {
        client.newVersion = version;
        if (client.isForceUpdate()) {
            Log.logDebug("Updater", "force update");
            client.launchUpdateActivity();
            client.cancelUpdate();
        } else if (!client.isNetworkConnected()) {
            client.showUpdateNotification();
            client.cancelUpdate();
        } else {
            try {
                UpdateManager.getInstance().download(client.updateToken, client.downloadCallback, client.newVersion);
            } catch (Exception e) {
                // Failing to start the download frees the token, so a later check can prepare
                // again.
                Log.logError("Updater", e.getMessage());
                client.cancelUpdate();
            }
        }
    }
}
