/*
 * Turns status signals, keyed by message what, into UI reactions on the thread that created the
 * handler. Most signals show an alert dialog and start the activity's background thread, one logs
 * the user out, and every case writes an error log.
 */
package com.garsadex.vpn.client.phone;

import android.os.Handler;
import android.os.Message;

import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 *
 * 状态信号处理类
 */
class ResourceStatusHandler extends Handler {
    final ResourceTabActivity activity;
    ResourceStatusHandler(ResourceTabActivity activity) {
        // super() binds the handler to the creating thread's Looper, so it must be built on a
        // thread that has one, normally the UI thread.
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Signals 4, 5, 6, 7 and 9 show dialogs 7, 9, 8, 11 and 13, then start the background
        // thread. Signal 8 calls logout(0) and shows no dialog. Signal 10 starts the thread
        // without a dialog. Unknown signals are only logged.
        switch (msg.what) {
            case 4:
                activity.showDialog(7);
                activity.startBackgroundThread();
                Log.logError("ResourceTabActivity", "L3vpn Ip Conflic!");
                break;
            case 5:
                activity.showDialog(9);
                activity.startBackgroundThread();
                Log.logError("ResourceTabActivity", "Virtual ip shortage!");
                break;
            case 6:
                activity.showDialog(8);
                activity.startBackgroundThread();
                Log.logError("ResourceTabActivity", "L3vpn Ip KICK");
                break;
            case 7:
                activity.showDialog(11);
                activity.startBackgroundThread();
                Log.logError("ResourceTabActivity", "L3vpn Ip KICK");
                break;
            case 8:
                Log.logError("ResourceTabActivity", "Service command ip service quit!");
                // This path uses logout(0), while the dialog click listeners use logout(1). It
                // also starts no background thread.
                activity.logout(0);
                break;
            case 9:
                activity.showDialog(13);
                activity.startBackgroundThread();
                Log.logError("ResourceTabActivity", "Device Not support service!");
                break;
            case 10:
                activity.startBackgroundThread();
                Log.logError("ResourceTabActivity", "Unkown Error!");
                break;
            // An unknown signal changes no UI state; it is only logged.
            default:
                Log.logError("ResourceTabActivity", "Invalid signal!");
                break;
        }
    }
}
