/*
 * Asks the shared PullPolicyWorker for one policy pull on every broadcast it receives, without
 * checking the intent's action.
 */
package com.garsadex.vpn.client.service.mdm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到广播时触发一次策略拉取
 * 
 */
class PullTriggerReceiver extends BroadcastReceiver {
    final PullPolicyWorker worker;

    PullTriggerReceiver(PullPolicyWorker worker) {
        this.worker = worker;
    }

    public void onReceive(Context context, Intent intent) {
        worker.requestPull();
    }
}
