/*
 * Answers the in-app new-version broadcast by rerunning the pending-notify check, which starts a
 * version check only when the notify flag is set and the screen lock is not engaged.
 */
package com.garsadex.vpn.client.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.service.utils.logger.Log;

final class NewVersionReceiver extends BroadcastReceiver {
    NewVersionReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.logDebug("Updater","aWork started, and recv update notify, start check version");
        UpdateBootstrap.checkPendingNotify();
    }
}
