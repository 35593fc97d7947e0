package com.garsadex.vpn.client.phone.setting;

import com.garsadex.vpn.client.update.UpdateManager;

class AppAboutCheckRunnable implements Runnable {
    
    AppAboutCheckRunnable(final AppAboutActivity activity) {
        this.activity = activity;
    }
    
    final AppAboutActivity activity;

    /**
     * Posted by release(): cancels the update check started under the activity's updateState.
     */
    public void run() {
        UpdateManager.getInstance().cancel(activity.updateState);
    }

}
