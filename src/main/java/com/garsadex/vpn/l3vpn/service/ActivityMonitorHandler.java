/*
 * Runs each periodic check for ActivityMonitor. On message 2 it opens ConnectActivity only if
 * monitoring is on, login is required, the screen is unlocked, no tracked activity is started, and
 * more than two seconds have passed since startTimeMillis. Whatever the outcome, it requeues
 * message 2 after 1.5 s while monitor.started is true, so the check repeats until stopMonitor.
 */
package com.garsadex.vpn.l3vpn.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.garsadex.vpn.client.phone.ConnectActivity;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.utils.logger.Log;

class ActivityMonitorHandler implements Handler.Callback {
    final ActivityMonitor monitor;

    /**
     * ActivityMonitorHandler Construction Method.
     * @param monitor : ActivityMonitor.
     */
    ActivityMonitorHandler(ActivityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                // The time guard is strict: with startTimeMillis 10,000, a check at 12,000 does
                // nothing and one at 12,001 can redirect.
                long millis = System.currentTimeMillis();
                // if login required
                // if on work activity, ignore
                // 如果手机锁屏,不跳转
                // 如果在后台启动的两秒之内,不跳转
                if (monitor.started
                        && monitor.isL3vpnLoginRequired()
                        && !monitor.isScreenLocked()
                        && !monitor.isWorkActivityOnTop()
                        && (millis > (monitor.startTimeMillis + 2 * 1000))) {
                    Log.logWarn("ActivityMonitor", "redirect to connectactivity");
                    redirectToConnectActivity();
                }
                break;
            default:
                break;
        }
        // Rescheduling also happens for unknown message codes, so any message keeps the loop alive
        // while started.
        if (monitor.started) {
            monitor.handler.sendEmptyMessageDelayed(2, 1500L);
        }
        // Returning true marks the message as consumed, so the Handler's own handleMessage is not
        // called.
        return true;
    }

    private void redirectToConnectActivity() {
        Context ctx = SFApplication.getContext().getApplicationContext();
        Intent it = new Intent(ctx, ConnectActivity.class);
        it.putExtra("isFromLogout", true);
        it.putExtra("allow_goto_launcher", false);
        // Starting from the application context needs NEW_TASK; SINGLE_TOP with CLEAR_TOP reuses
        // an existing ConnectActivity and drops activities above it instead of stacking a copy on
        // every check.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(it);
    }
}
