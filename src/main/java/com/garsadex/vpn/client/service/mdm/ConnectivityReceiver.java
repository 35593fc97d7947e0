/*
 * Reacts to connectivity-change broadcasts by asking the shared PullPolicyWorker for one policy
 * pull whenever an active network is available.
 */
package com.garsadex.vpn.client.service.mdm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * 网络连接可用时触发一次策略拉取
 * 
 */
class ConnectivityReceiver extends BroadcastReceiver {
    final PullPolicyWorker worker;

    ConnectivityReceiver(PullPolicyWorker worker) {
        this.worker = worker;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is logged and ignored.
        if (!TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
            Log.logErrorFormat("PullPolicyWorker", "unknown action:%s", action);
            return;
        }

        // Uses the worker's stored context rather than the context passed to onReceive.
        ConnectivityManager cm = (ConnectivityManager) worker.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // No pull happens when there is no active network (null) or it is not available.
        if ((networkInfo != null) && networkInfo.isAvailable()) {
            Log.logError("PullPolicyWorker", "connectivity available,pull once");
            worker.requestPull();
        }
    }
}
