/*
 * Entry activity that decides where to go at launch and then finishes itself. It starts the MDM
 * service, then exits early when it is a launcher duplicate on top of an existing task or when the
 * screen lock must be shown. Otherwise it routes by navigation target: to the launcher when logged
 * in, to ConnectActivity for BYOD or first use, or to a saved navigation intent. On first use
 * without history it also tries to disable other launchers and make itself the default launcher,
 * recording success in a preference.
 */
package com.garsadex.vpn.client.phone;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.garsadex.vpn.client.NavigationManager;
import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.awork.screenlock.ScreenLockModel;
import com.garsadex.vpn.client.notification.SvpnNotificationManager;
import com.garsadex.vpn.client.phone.activitylock.LockActivity;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.mdm.ActivityStateWatcher;
import com.garsadex.vpn.client.service.mdm.MdmService;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.ArrayList;

public class WelcomeActivity extends BaseActivity {

    private NavigationManager navigationManager;
    private AWorkAppState vpnManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started before any early return, so the service runs even when this instance finishes at
        // once.
        startService(new Intent(this, MdmService.class));

        if (showRootDeniedDialog()) {
            return;
        }

        vpnManager = AWorkAppState.getInstance();
        navigationManager = vpnManager.getNavigationManager();

        ActivityStateWatcher.getInstance().startWatching();

        AutologinActivity.autoLoginStarted = false;
        ActivityStateWatcher.getInstance().startWatching();
        SvpnNotificationManager.getInstance().init(this);

        // Despite its name, onLogout only checks the screen lock; when it has opened
        // ScreenLockActivity, onCreate stops here.
        if (onLogout()) {
            return;
        }

        switch (navigationManager.getNavigationTarget()) {
            case NAVIGATE_TO_LAUNCHER:
                SettingManager settingsMgr = SettingManager.getInstance();
                // Logged in always goes to the launcher, before the BYOD and history checks.
                if (SettingManager.getInstance().isLogin()) {
                    startLauncher(true);
                } else if (EMMUtils.isByodVersion()) {
                    Intent intent = new Intent(this, ConnectActivity.class);
                    startActivity(intent);
                } else {
                    // A pending device delete flag sends the user to ConnectActivity even when
                    // address history exists.
                    boolean needDelete = EMMPrefs.getBoolean2(this, "key.boolean.DELETE_DEVICE", false);
                    ArrayList<String> historyAddresses = settingsMgr.getHistoryUrls();
                    // Example: one saved address and no delete flag opens the launcher not logged
                    // in; null or empty history falls through to launcher setup and
                    // ConnectActivity.
                    if (historyAddresses != null && !historyAddresses.isEmpty() && !needDelete) {
                        startLauncher(false);
                    } else {
                        //加载并设置默认 Launch
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                        // The default true keeps the launcher setup running on each such launch
                        // until it has succeeded once.
                        if (preferences.getBoolean("pref_default_launcher_not_set", true)) {
                            EMMUtils.setComponentsForMode(this);
                            // success stays true only when not BYOD, other launchers were disabled
                            // and this activity was set as default launcher; only then is the
                            // preference cleared.
                            boolean success = !EMMUtils.isByodVersion();
                            if (success) {
                                if ((success = EMMUtils.disableOtherLaunchers(this))) {
                                    success = EMMUtils.setDefaultLauncher(this, new ComponentName(this,
                                            WelcomeActivity.class));
                                }
                            } else {
                                Log.logInfo(WelcomeActivity.class.getSimpleName(),
                                        "BYOD not disable other launcher,and not set awork to default launcher.");
                            }

                            if (success) {
                                // commit writes synchronously, so the flag is saved before
                                // navigation continues.
                                preferences.edit().putBoolean("pref_default_launcher_not_set", false)
                                        .commit();
                            }
                        }
                        // ConnectActivity opens whether or not the launcher setup succeeded.
                        Intent intent = new Intent(this, ConnectActivity.class);
                        startActivity(intent);
                    }
                }
                break;

            case NAVIGATE_TO_NOTHING: {
                Intent intent = navigationManager.getNavigationIntent();
                // With no saved intent, falls back to the launcher or the connect screen by login
                // state.
                if (intent == null) {
                    if (SettingManager.getInstance().isLogin()) {
                        startLauncher(true);
                    } else {
                        startActivity(new Intent(this, ConnectActivity.class));
                    }
                } else {
                    Log.logDebug(WelcomeActivity.class.getSimpleName(), "navigation Intent: " + intent);

                    // Restart from the entry when the activities below the navigation target have finished
                    String topActivityClassName = intent.getComponent().getClassName();
                    // A saved AuthActivity target restarts from the entry when the navigation
                    // manager's ConnectActivity flag is set.
                    if (TextUtils.equals(topActivityClassName, AuthActivity.class.getName())) {
                        if (navigationManager.getFlag(ConnectActivity.class.getName())) {
                            Log.logDebug(WelcomeActivity.class.getSimpleName(), "ConnectActivity is Finished, so restart");
                            CommonUtils.restartToEntry(this);
                        }
                    } else if (TextUtils.equals(topActivityClassName, LockActivity.class.getName())) {
                        // A saved LockActivity target restarts when the ConnectActivity flag is
                        // set, or, outside offline login, when the AuthActivity flag is set.
                        if (navigationManager.getFlag(ConnectActivity.class.getName()) || (!SettingManager.getInstance().isOfflineLogin() && navigationManager.getFlag(AuthActivity.class.getName()))) {
                            Log.logDebug(WelcomeActivity.class.getSimpleName(), "ConnectActivity | AuthActivity has Finished, so restart");
                            CommonUtils.restartToEntry(this);
                        }
                    }
                    // The saved intent is started even after restartToEntry has run.
                    startActivity(intent);
                }
            }
            break;
        }
        // Every path that reaches here finishes this activity; targets not handled in the switch
        // do nothing else.
        this.finish();
    }

    /**
     * isLogin is only logged; both cases reset navigation to the launcher.
     */
    private void startLauncher(boolean isLogin) {
        Log.logDebug(WelcomeActivity.class.getSimpleName(), "startLauncher: " + isLogin);

        navigationManager.resetToLauncher();
    }

    private boolean onLogout() {
        ScreenLockModel model = vpnManager.getEventRouter();

        Log.logInfo(WelcomeActivity.class.getSimpleName(), "screenLocked: " + model.isLocked() + ", screenLockExist: "
                + model.isSuppressed());

        // Locked is checked first: it opens ScreenLockActivity with the unlock extra false;
        // suppressed opens it with true. Each finishes this activity and returns true.
        if (model.isLocked()) {
            Intent intent = new Intent(this, ScreenLockActivity.class);
            intent.putExtra("com.garsadex.vpn.client.awork.extras.UNLOCK_SCREEN", false);
            this.startActivity(intent);
            this.finish();
            return true;
        }
        if (model.isSuppressed()) {
            Intent intent = new Intent(this, ScreenLockActivity.class);
            intent.putExtra("com.garsadex.vpn.client.awork.extras.UNLOCK_SCREEN", true);
            this.startActivity(intent);
            this.finish();
            return true;
        }

        return false;
    }

    /**
     * Finishes a launcher-started instance that is not the task root, so the previous task is shown.
     */
    private boolean showRootDeniedDialog() {
        if (isTaskRoot() == false) {
            Intent intent = getIntent();
            String intentAction = intent.getAction();
            // Only a MAIN intent with the LAUNCHER category counts; other intents reaching a
            // non-root instance carry on normally.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && intentAction != null
                    && intentAction.equals(Intent.ACTION_MAIN)) {
                Log.logInfo(WelcomeActivity.class.getSimpleName(),
                        "Detected vulnerable new task, finish to go back to the previous task.");
                this.finish();
                return true;
            }
        }
        return false;
    }

}
