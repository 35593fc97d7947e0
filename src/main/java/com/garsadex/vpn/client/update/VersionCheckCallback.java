/*
 * Turns a version-check result into the next step. Only VERSION_MUST_UPDATE posts an
 * ApplyUpdateTask with the server's version; any other result, a failure or a cancel frees the
 * client's token and ends the pass.
 */
package com.garsadex.vpn.client.update;

import com.garsadex.vpn.client.service.utils.logger.Log;

class VersionCheckCallback implements VersionCheckListener {
    final AutoUpdateClient client;

    VersionCheckCallback(AutoUpdateClient updateClient) {
        client = updateClient;
    }

    @Override
    public void onFailure() {
        Log.logError("Updater", "auto check error");
        client.cancelUpdate();
    }

    @Override
    public void onComplete(VersionResult versionResult, String serverVersion) {
        Log.logDebugFormat("Tag","check complete,%s",versionResult);
        if (versionResult != VersionResult.VERSION_MUST_UPDATE) {
            client.cancelUpdate();
        } else {
            client.startUpdate(serverVersion);
        }
    }

    @Override
    public void onCancel() {
        Log.logError("Updater", "auto check canceled");
        client.cancelUpdate();
    }
}
