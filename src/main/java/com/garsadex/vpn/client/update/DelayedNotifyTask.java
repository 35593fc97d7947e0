/*
 * Reposts the last update notice when its timer fires. showNotification then schedules this task
 * again, so the notice keeps repeating until it is dismissed.
 */
package com.garsadex.vpn.client.update;

import com.garsadex.vpn.client.service.utils.logger.Log;

class DelayedNotifyTask implements Runnable {
    final UpdateNotifier notifier;

    DelayedNotifyTask(UpdateNotifier updateNotifier) {
        notifier = updateNotifier;
    }

    @Override
    public void run() {
        if (notifier.pendingUpdate != null) {
            Log.logInfoFormat("Updater", "delay notify check msg,%s", notifier.pendingUpdate);
            notifier.showNotification(notifier.pendingUpdate.title, notifier.pendingUpdate.content, notifier.pendingUpdate.version);
        }
    }
}
