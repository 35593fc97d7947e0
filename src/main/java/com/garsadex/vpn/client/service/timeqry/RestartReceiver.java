/*
 * Listens for the restart-timeqry broadcast, stops the service's query and queues a delayed
 * restart on the service's handler.
 */
package com.garsadex.vpn.client.service.timeqry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.service.utils.logger.Log;

class RestartReceiver extends BroadcastReceiver
{
    final TimeQryService service;
    RestartReceiver(TimeQryService _service){
        service = _service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null)
            return;
        if ("com.garsadex.action.ACTION_RESTART_TIMEQRY".equals(intent.getAction())) {
            Log.logInfo("TimeQryService", "prepare restart Timeqry.");
            service.stopQuery();
            // What 1 is the start-query code in TimeQryHandler, so the query restarts 500 ms after
            // being stopped.
            service.handler.sendEmptyMessageDelayed(1, 500L);
        }
    }
}
