/*
 * Receives version check results for VersionUpdateActivity. Each callback calls
 * showRootDeniedDialog() first. onComplete also records the server version and whether an update
 * is available.
 */
package com.garsadex.vpn.client.phone.setting;

import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.update.VersionCheckListener;
import com.garsadex.vpn.client.update.VersionResult;

class VersionUpdateListener implements VersionCheckListener {

    VersionUpdateListener(VersionUpdateActivity activity) {
        this.activity = activity;
    }

    final VersionUpdateActivity activity;

    @Override
    public void onFailure() {
        activity.showRootDeniedDialog();
    }

    @Override
    public void onComplete(VersionResult result, String serverVersion) {
        // serverVersion is stored for every result. Only VERSION_MUST_UPDATE sets updateChecked
        // and shows the version; any other result clears the flag and passes null to showVersion.
        activity.serverVersion = serverVersion;
        switch (result) {
        case VERSION_MUST_UPDATE:
            activity.showRootDeniedDialog();
            activity.updateChecked = true;
            activity.showVersion(serverVersion);
            break;
        default:
            activity.updateChecked = false;
            activity.showVersion(null);
            break;
        }
    }

    @Override
    public void onCancel() {
        activity.showRootDeniedDialog();
        Log.logDebug("Activity.VersionUpdate", "update cancel");
    }

}
