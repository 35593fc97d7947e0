/*
 * Receives the result of a version check for AppAboutActivity and writes it into the update text
 * view. Each of the three callbacks first calls release() on the activity, so the activity's check
 * state is wound down whether the check fails, completes or is cancelled.
 */
package com.garsadex.vpn.client.phone.setting;

import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.update.VersionCheckListener;
import com.garsadex.vpn.client.update.VersionResult;

class AppAboutUpdateListener implements VersionCheckListener {
    
    AppAboutUpdateListener(final AppAboutActivity activity) {
        this.activity = activity;
    }
    
    final AppAboutActivity activity;
    
    @Override
    public void onFailure() {
        activity.release();
    }

    @Override
    public void onComplete(VersionResult result, String serverVersion) {
        final AppAboutActivity activity = this.activity;
        activity.release();
        final TextView updateView = (TextView) activity.findViewById(R.id.tv_settings_version_update);
        
        // Only VERSION_MUST_UPDATE stores the server version and shows the available-update text
        // and the version, joined by one space. Every other result shows the latest-version text
        // and leaves activity.serverVersion as it was.
        switch (result) {
        case VERSION_MUST_UPDATE:
            activity.serverVersion = serverVersion;
            updateView.setText(String.format("%s %s", activity.getResources().getString(R.string.available_update), serverVersion));
            break;
        default:
            updateView.setText(R.string.is_the_latest_version);
            break;
        }
    }

    @Override
    public void onCancel() {
        activity.release();
        Log.logDebug("AppAbout", "update cancel");
    }

}
