package com.garsadex.vpn.client.phone.activitylock;

import com.garsadex.vpn.client.awork.foreground.ForegroundListener;
import com.garsadex.vpn.client.service.mdm.LocalMdmManager;

/**
 * Going to background starts the hidden timeout and marks the controller active, so the next
 * resume checks the lock timeout.
 * Coming to foreground only triggers a strategy refresh.
 */
class LockTimerCallback implements ForegroundListener {
    final ActivityLockController controller;

    LockTimerCallback(ActivityLockController controller) {
        this.controller = controller;
    }

    @Override
    public void onBecameForeground() {
        LocalMdmManager.getInstance().refresh();
    }

    @Override
    public void onWentBackground() {
        // The hidden timeout counts from the moment the app leaves the foreground.
        controller.settings.updateHiddenTime();
        controller.isActive = true;
    }
}
