/*
 * Logs a power-on debug message on every broadcast it receives and starts MdmService with a plain
 * intent that carries neither the start-work nor the restart-work extra.
 */
package com.garsadex.vpn.client.service.mdm.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.service.mdm.MdmService;
import com.garsadex.vpn.client.service.utils.logger.Log;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.logDebug("BootCompletedReceiver", "System power on");
        context.startService(new Intent(context, MdmService.class));
    }
}
