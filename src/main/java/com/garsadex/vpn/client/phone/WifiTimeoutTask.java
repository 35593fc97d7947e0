/*
 * Polls every 5 seconds with the net policy disabled. After about 300 seconds it re-enables the
 * policy and stops reposting.
 */
package com.garsadex.vpn.client.phone;

import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 *
 * Wifi定时轮询任务
 */
class WifiTimeoutTask implements Runnable {
    final OpenWifiHelper helper;
    WifiTimeoutTask(OpenWifiHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        // The policy is disabled on every run, including the last one, just before it is
        // re-enabled below.
        helper.disableNetPolicy();
        /**定时300s刷新一次*/
        if (helper.tickCount < 300) {
            helper.tickCount += 5;
            helper.handler.postDelayed(this, 5 * 1000);/*启动轮询任务,5s间隔*/
            Log.logInfo("result", "mTimeCount:" + helper.tickCount);
        } else {
            Log.logInfo("result", "update wifi and apn");
            helper.enableNetPolicy();
            helper.tickCount = 0;
        }
    }
}
