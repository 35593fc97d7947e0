/*
 * Listens for the system broadcast that closes system dialogs, which the platform sends when the
 * Home key is pressed, and finishes the activity it was delivered to. When the receiving context
 * is not an activity, the event is only logged.
 */
package com.garsadex.vpn.client.service.mdm.packageinstaller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.utils.logger.Log;

class HomeKeyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, action)) {
            Log.logDebug("HomeKeyReceiver", "Home key is pressed");
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                //按home之后结束当前Activity
                activity.finish();
            }

        }
    }
}
