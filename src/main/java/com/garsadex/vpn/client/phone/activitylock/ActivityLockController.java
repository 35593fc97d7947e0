/*
 * Decides whether the app-lock watches the app, keeping the watch on only while the launcher model
 * is enabled and the svpn account is logged in. init stores the models, registers on the EventBus
 * and applies that rule once; after that, each SessionFlagEvent or SvpnAccountEvent applies it
 * again on the main thread. startMonitor registers activity lifecycle callbacks, a screen-off
 * receiver and a Foreground listener, then samples the screen and foreground state into screenOff
 * and isActive; stopMonitor removes all three. isLockTimedOut compares the settings' remaining
 * hidden time with zero.
 */
package com.garsadex.vpn.client.phone.activitylock;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.garsadex.vpn.client.event.session.SessionFlagEvent;
import com.garsadex.vpn.client.event.svpn.SvpnAccountEvent;
import com.garsadex.vpn.client.awork.foreground.Foreground;
import com.garsadex.vpn.client.awork.foreground.ForegroundListener;
import com.garsadex.vpn.client.launcher.LauncherModel;
import com.garsadex.vpn.client.model.svpn.LoginState;
import com.garsadex.vpn.client.model.svpn.SvpnModel;
import com.garsadex.vpn.client.service.utils.logger.Log;

import de.greenrobot.event.EventBus;

public class ActivityLockController {

    private static final String TAG = "ActivityLockController";
    private final EventBus eventBus;
    final LockModel settings;
    LauncherModel launcherModel;
    private SvpnModel svpnModel;
    private Application application;
    private ScreenOffReceiver screenOffReceiver;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private ForegroundListener monitorListener;
    /**
     * 标志是否初始化
     */
    private boolean initialized = false;
    /**
     * 标志监视状态
     */
    private boolean monitoring = false;
    /**
     * 标志屏幕是否关闭
     */
    boolean screenOff = false;
    /**
     * 标志APP在前台可见
     */
    boolean isActive = false;

    public ActivityLockController(EventBus eventBus, LockModel settings) {
        this.eventBus = eventBus;
        this.settings = settings;
    }

    /**
     * Runs once: later calls, even with other models, are ignored because initialized is already
     * true.
     */
    public void init(Application application, LauncherModel launcherModel, SvpnModel svpnModel) {
        if (!initialized) {
            initialized = true;
            this.application = application;
            this.launcherModel = launcherModel;
            this.svpnModel = svpnModel;
            // Registration comes after the models are stored, so the event handlers below never
            // see them unset.
            eventBus.register(this);
            // 根据隧道状态和svpn登录状态决定是否监视
            if (launcherModel.isEnabled() && svpnModel.isLoggedIn()) {
                startMonitor();
            } else {
                stopMonitor();
            }
        }
    }

    /**
     * Delivered on the main thread by the EventBus method naming rule; the event's enabled flag is
     * used instead of launcherModel because it carries the new tunnel state.
     */
    public void onEventMainThread(SessionFlagEvent event) {
        // 根据隧道状态和svpn登录状态决定是否监视
        if (event.enabled && svpnModel.isLoggedIn()) {
            startMonitor();
        } else {
            stopMonitor();
        }
    }

    /**
     * Mirror of the handler above: here the login state comes from the event and the enabled flag
     * from launcherModel.
     */
    public void onEventMainThread(SvpnAccountEvent event) {
        // 根据隧道状态和svpn登录状态决定是否监视
        if (launcherModel.isEnabled() && event.svpnAccount == LoginState.LOGGED_IN) {
            startMonitor();
        } else {
            stopMonitor();
        }
    }

    public void resetScreenOff() {
        screenOff = false;
    }
    /**
     * 开始监视APP是否在前台,熄屏状态等
     */
    private void startMonitor() {
        // 注册Activity生命周期监听
        // 注册屏幕熄灭广播
        // 添加前台检测Listener
        // 判断是否处于前台
        if (initialized && !monitoring) {
            Log.logError(TAG, "startMonitor");
            monitoring = true;
            // The callback objects are created once and reused, so stopMonitor unregisters the
            // very instances that were registered.
            if (lifecycleCallbacks == null) {
                lifecycleCallbacks = new LockLifecycleCallbacks(this);
            }
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            if (screenOffReceiver == null) {
                screenOffReceiver = new ScreenOffReceiver(this);
            }
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            application.registerReceiver(screenOffReceiver, filter);
            PowerManager manager = (PowerManager) application.getSystemService(Context.POWER_SERVICE);
            // PowerManager.isInteractive exists from API 20; older releases only have isScreenOn.
            if (Build.VERSION.SDK_INT < 20) {
                // noinspection deprecation API 20以下使用该方法
                screenOff = !manager.isScreenOn();
            } else {
                screenOff = !manager.isInteractive();
            }
            if (monitorListener == null) {
                monitorListener = new LockTimerCallback(this);
            }
            Foreground.getInstance().addListener(monitorListener);
            isActive = !Foreground.getInstance().isInForeground();
        }
    }
    /**
     * 停止监视APP
     */
    private void stopMonitor() {
        // Without the monitoring check, a second stop would call unregisterReceiver on a receiver
        // that is not registered, which throws IllegalArgumentException. screenOff and isActive
        // keep their last values.
        if (initialized && monitoring) {
            Log.logError(TAG, "stopMonitor");
            Foreground.getInstance().removeListener(monitorListener);
            application.unregisterReceiver(screenOffReceiver);
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            monitoring = false;
        }
    }
    /**
     * @return 判断APP页面是否是锁屏状态
     */
    final boolean isLockTimedOut() {
        // A remaining time of 0 or below counts as timed out: 0 gives true, 1 gives false.
        return settings.getRemainingHiddenTime() <= 0;
    }
}
