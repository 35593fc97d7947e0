/*
 * Runnable that cancels the version check UpdateManager runs for VersionUpdateActivity, identified
 * by the activity's updateMode.
 */
package com.garsadex.vpn.client.phone.setting;

import com.garsadex.vpn.client.update.UpdateManager;

class VersionUpdateCheckRunnable implements Runnable {
    
    VersionUpdateCheckRunnable(final VersionUpdateActivity activity) {
        this.activity = activity;
    }
    
    final VersionUpdateActivity activity;

    public void run() {
        UpdateManager.getInstance().cancel(activity.updateMode);
    }

}
