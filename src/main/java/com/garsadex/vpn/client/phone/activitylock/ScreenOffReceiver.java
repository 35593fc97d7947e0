package com.garsadex.vpn.client.phone.activitylock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Marks the screen as off, so the next resume checks the lock timeout. It is registered for
 * ACTION_SCREEN_OFF only while the controller monitors.
 */
class ScreenOffReceiver extends BroadcastReceiver {
    final ActivityLockController controller;

    ScreenOffReceiver(ActivityLockController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            controller.screenOff = true;
        }
    }
}
