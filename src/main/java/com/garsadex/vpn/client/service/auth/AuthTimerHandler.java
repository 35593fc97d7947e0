/*
 * Handles authorization timer checks on the handler's looper. Message 0 carries a result code in
 * arg1, and onTimerCheck turns that code into timer changes, a toast and possibly a logout. Code
 * -4 switches AuthorManager's timer to a 60000 ms period once and sets manager.enabled to mark
 * that shortened mode. The next code other than -4 restores manager.timerIntervalMs and clears the
 * mark. Codes -5 and 1 pass; any other code stops the timer and calls manager.delayedCheck.
 */
package com.garsadex.vpn.client.service.auth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.garsadex.vpn.client.service.utils.logger.Log;

final class AuthTimerHandler extends Handler {

    final AuthorManager manager;

    public AuthTimerHandler(AuthorManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0://timer check
                onTimerCheck(msg.arg1);
                break;
            default:
                Log.logError("AuthorManager", "unkow message");
        }
    }

    public void onTimerCheck(int code) {
        // Set to true only for codes other than -4, -5 and 1, which leads to the stop below.
        boolean failed;//is author failed
        Log.logDebug("AuthorManager", "handle author timer check " + code);

        String msgstring = manager.getErrorMessage(code);
        switch (code) {
            case -4://network err
                Log.logError("AuthorManager", "author timer check have network error");
                // A second -4 in a row finds enabled already true, so the timer keeps its 60000 ms
                // period and is not rescheduled again.
                if (!manager.enabled) {
                    //not enabled, means this is the first failed, we need
                    //shorten the timer check interval
                    Log.logError("AuthorManager", "short timer interval check to 60000");
                    manager.timer.reschedule(60000L, 60000L);
                    manager.enabled = true;
                }
                failed = false;
                break;
            case -5:
            case 1:
                failed = false;
                break;
            default://for error, we will logout from system
                failed = true;
                break;
        }

        //restore check interval as normally
        if (manager.enabled && code != -4) {
            Log.logInfo("AuthorManager", "network restore, recover check interval");
            manager.timer.reschedule(manager.timerIntervalMs, manager.timerIntervalMs);
            manager.enabled = false;
        }

        if (!TextUtils.isEmpty(msgstring)) {
            //need notify user the author failed reason
            Toast.makeText(manager.appContext, msgstring, Toast.LENGTH_LONG).show();
        }

        // For a failing code that arrives while the interval is shortened, the interval is
        // restored above before the timer stops here.
        if (failed) {
            Log.logDebug("AuthorManager", "author check error, need logout");
            //need logout vpn manually
            manager.timer.stop();
            manager.delayedCheck();
        }
    }

}
