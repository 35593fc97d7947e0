/*
 * Reacts to screen and restart broadcasts by changing the service's wait parameters and asking for
 * a fresh query.
 */
package com.garsadex.vpn.client.service.timeqry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenStateReceiver extends BroadcastReceiver {

    final TimeQryService service;

    ScreenStateReceiver(TimeQryService _service){
        service = _service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            // 亮屏
            service.setWaitParams(1000L, 30);
            service.requestQuery(true);
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // 息屏
            service.setWaitParams(10000L, 5);
        } else if("com.garsadex.vpn.client.service.action.RESTART_IPTUN".equals(action)) {
            service.requestQuery(true);
        }
    }
}
