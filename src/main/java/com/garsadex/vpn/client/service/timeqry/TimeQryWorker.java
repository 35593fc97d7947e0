/*
 * Runs as the service's query thread. It connects repeatedly and hands each socket to the
 * service's runQueryLoop until the service stops, the thread is replaced or interrupted, or
 * requestStop is called. After a failed connect it waits up to 2 seconds on waitLock and retries,
 * but the third straight failure reports offline (code 4) and ends the thread. A successful
 * connect resets the counters, records cur_state true and reports online (code 3). Leaving the
 * loop through its condition calls stopSelf.
 */
package com.garsadex.vpn.client.service.timeqry;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.ResourceStrings;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.net.Socket;

class TimeQryWorker implements Runnable {

    final TimeQryService service;

    /**
     * Volatile so a requestStop from another thread is seen by the loop condition and by the
     * checks after a failed connect or session.
     */
    private volatile boolean stopRequested;

    TimeQryWorker(TimeQryService _service) {
        service = _service;
        stopRequested = false;
    }

    @Override
    public void run() {
        runQueryLoop();
    }

    public void requestStop() {
        stopRequested = true;
    }

    private void runQueryLoop() {
        Log.logDebug("TimeQry", " time query thread started.");
        Thread multiQryThread = Thread.currentThread();
        // Seeds serverTime at 36,000,000 ms past the current clock before the first connect.
        service.serverTime.set(System.currentTimeMillis() + 36000000L);
        // The thread identity check makes an older worker exit once the service assigns a
        // different queryThread.
        while(!service.stopped && multiQryThread == service.queryThread && !multiQryThread.isInterrupted() && !stopRequested) {
            Socket socketConn = service.connect();
            if(socketConn == null) {
                Log.logInfo("TimeQry", "connectToServer failed.");
                if(stopRequested) {
                    Log.logWarn("TimeQryService", "Thread is interrupt, will exit.");
                    Log.logAssert("TimeQryService", ResourceStrings.getString(R.string.opt_timeqry_stop));
                    return;
                }
                service.lastSyncTime++;
                // lastSyncTime counts consecutive failed connects here: failures 1 and 2 wait and
                // retry, while failure 3 returns without calling stopSelf.
                if (service.lastSyncTime < 3L) {
                    try {
                        synchronized (service.waitLock) {
                            service.waitLock.wait(2000L);
                        }
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag that wait cleared, so the loop condition
                        // sees it and exits.
                        multiQryThread.interrupt();
                    }
                } else {
                    Log.logAssert("TimeQryService", ResourceStrings.getString(R.string.opt_timeqry_stop));
                    service.notifyActivity(4, null);
                    return;
                }
            } else {
                service.lastSyncTime = 0L;
                service.loopCount = 0L;
                SettingManager.getInstance().putGlobal("cur_state", Boolean.valueOf(true));
                service.notifyActivity(3, null);
                try {
                    service.runQueryLoop(socketConn);
                } catch (TimeQryException e) {
                    // A session ended through requestStop is not reported as offline; otherwise
                    // code 4 is sent unless the service has already stopped.
                    if (stopRequested) {
                        Log.logAssert("TimeQryService", ResourceStrings.getString(R.string.opt_timeqry_stop));
                        Log.logWarn("TimeQryService", "Thread is interrupt");
                        return;
                    }
                    if(!service.stopped) {
                        service.notifyActivity(4, null);
                    }
                    Log.logInfoThrowable("TimeQry", " time query main work return, time out or logout!", e);
                } finally {
                    // In finally, so the socket is closed whether the session returns or throws.
                    TimeQryService.closeSocket(socketConn);
                }

                // errorCount is not changed in this class; above 3 it reports offline and records
                // cur_state false, yet the loop still carries on.
                if (service.errorCount > 3) {
                    service.notifyActivity(4, null);
                    SettingManager.getInstance().putGlobal("cur_state", Boolean.valueOf(false));
                }
            }
        }

        Log.logDebug("TimeQry", " time query thread stopped.");
        Log.logAssert("TimeQryService", ResourceStrings.getString(R.string.opt_timeqry_stop));
        service.stopSelf();
    }
}
