/*
 * Periodically checks, on a Handler, whether the app should send the user back to its connect
 * screen. startMonitor queues the first check message 1.5 s later. The callback in
 * ActivityMonitorHandler then reads started, isL3vpnLoginRequired, isScreenLocked,
 * isWorkActivityOnTop and startTimeMillis from this singleton, and it requeues itself while
 * started stays true. scheduleCheck replaces any pending check with one at a new delay, and
 * stopMonitor clears started and drops the pending message, which ends the loop. Activity states
 * are kept in activityRecords as weak references paired with a state, and reads lock on that list.
 */
package com.garsadex.vpn.l3vpn.service;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.util.Pair;

import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityMonitor {
    /**
     * Created eagerly at class load together with the field initializers below, including the
     * KeyguardManager lookup, so SFApplication's context must already exist when this class is
     * first touched.
     */
    private static ActivityMonitor instance = new ActivityMonitor();

    /**
     * ActivityMonitorHandler reads this each time a check message arrives; false stops the check
     * loop from requeuing itself.
     */
    boolean started = false;

    /**
     * Uses the Handler constructor without a Looper, so it binds to the Looper of the thread that
     * initializes this class.
     */
    Handler handler = new Handler(new ActivityMonitorHandler(this));

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new ActivityLifecycleWatcher(this);

    /**
     * private construction.
     */
    private ActivityMonitor() {
    }

    /**
     * get ActivityMonitor instance.
     * @return ActivityMonitor.
     */
    public static ActivityMonitor getInstance() {
        return instance;
    }

    public void registerLifecycleCallbacks(Application app) {
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public void startMonitor() {
        if (started) {
            Log.logInfo("ActivityMonitor", "Activity Monitor is already start.");
            return;
        }
        started = true;
        // Message code 2 is the only code ActivityMonitorHandler acts on; the first check runs 1.5
        // s after start.
        handler.sendEmptyMessageDelayed(2, 1500L);
    }

    /**
     * schedule check.
     * @param delay : long delay.
     */
    public void scheduleCheck(long delay) {
        if (started) {
            // Removing the pending check first keeps at most one check queued, so a reschedule
            // doesn't double the loop.
            if (handler.hasMessages(2)) {
                handler.removeMessages(2);
            }
            handler.sendEmptyMessageDelayed(2, delay);
        }
    }

    public void stopMonitor() {
        // Clearing the flag also stops a check that is already running from requeuing itself,
        // because the handler tests started before rescheduling.
        started = false;
        if (handler.hasMessages(2)) {
            handler.removeMessages(2);
        }
    }

    /**
     * if login required.
     * @return boolean.
     */
    final boolean isL3vpnLoginRequired() {
        // Login counts as required only when the L3VPN preference is on and the permission state
        // is anything but 1; an unset state defaults to 0, which still counts as required.
        boolean enabled = EMMPrefs.getBooleanOrFalse(SFApplication.getContext(), "key.boolean.L3VPN_ENABLE");
        int permissionState = EMMPrefs.getInt2(SFApplication.getContext(), "key.int.L3VPN_PERMISSION_STATE", 0);
        // permissionState 为1时不跳转
        return enabled && (permissionState != 1);
    }

    // 记录Activity状态的列表
    List<Pair<WeakReference<Activity>, ActivityState>> activityRecords =
            new ArrayList<Pair<WeakReference<Activity>, ActivityState>>();

    /**
     * if work activity is on top.
     * @return boolean.
     */
    final boolean isWorkActivityOnTop() {
        // Scans under the list's lock; a record in ACTIVITY_START counts even if its weak
        // reference has already been cleared, since only the state is checked.
        synchronized (activityRecords) {
            for (Pair<WeakReference<Activity>, ActivityState> ar: activityRecords) {
                // 有任一Activity处于start状态即表示当前在awork界面上
                if (ar.second == ActivityState.ACTIVITY_START) {
                    return true;
                }
            }
        }
        Log.logInfo("ActivityMonitor", "awork is not top activity.");
        return false;
    }

    // 用来记录后台启动的时间
    long startTimeMillis = System.currentTimeMillis();

    private KeyguardManager keyguardManager =
            (KeyguardManager) SFApplication.getContext().getSystemService(Context.KEYGUARD_SERVICE);

    /**
     * Returns true while the keyguard restricts input, which makes the handler skip the redirect
     * on a locked screen.
     */
    final boolean isScreenLocked() {
        boolean ret = false;
        // 检测是否锁屏 (分别针对锁屏密码与 安全锁)
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            // 手机正在锁屏状态
            Log.logInfo("ActivityMonitor", "the mobile phone screen is locked.");
            ret = true;
        }
        return ret;
    }

}
