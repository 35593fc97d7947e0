package com.garsadex.vpn.client.service.utils.logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies a log level sent by Log.broadcastLogLevel (action com.garsadex.logger.action.UpdateLevel,
 * int extra Log.Notify.Level) to this process and stores it for the next start.
 */
public class UpdateLevelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !"com.garsadex.logger.action.UpdateLevel".equals(intent.getAction())) {
            return;
        }
        if (!intent.hasExtra("Log.Notify.Level")) {
            return;
        }
        int level = intent.getIntExtra("Log.Notify.Level", android.util.Log.INFO);
        Log.logInfo("UpdateLevelReceiver", "update log level to " + level);
        Log.saveLogLevel(context, level);
    }
}
