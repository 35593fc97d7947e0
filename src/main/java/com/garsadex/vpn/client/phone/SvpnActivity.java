/*
 * Base activity that ties each screen's lifecycle to VPN session housekeeping. Each of onCreate,
 * onStart and onResume first checks whether the app crashed or the locale changed; if so it
 * relaunches into ConnectActivity, at most once per instance. Otherwise onCreate binds the time
 * query service and network receiver, onResume registers the VPN wrapper, OOM and time query
 * receivers, and onPause and onDestroy undo those. Under offline login none of these are
 * registered or unregistered. Logout runs through a LogoutTask; performLogout marks the session
 * logged out and disables the settings singletons, and clearLogoutState releases and re-enables
 * them on destroy.
 */
package com.garsadex.vpn.client.phone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.vpn.VpnState;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.garsadex.vpn.client.phone.vpn.VpnWrapper;
import com.garsadex.vpn.client.rdp.RdpManager;
import com.garsadex.vpn.client.service.setting.ResourceManager;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.timeqry.TimeQryService;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.ui.SvpnNotification;

@Deprecated
public abstract class SvpnActivity extends Activity
{
    public TimeQryService timeQryService = null;

    /**
     * Offline-login flag; when set, the time query service and the receivers are not used.
     */
    protected boolean isRestoring = false;

    /**
     * 是否需要重启ec
     */
    protected boolean needRestartEc = false;
    /**
     * One Toast shared by both showToast overloads, so a new message reuses it instead of creating
     * another.
     */
    private Toast toast = null;

    /**
     * Dismissed in onDestroy if still showing, so the dialog window does not outlive the activity.
     */
    ProgressDialog progressDialog = null;
    /**
     * Non-null while a logout task exists; logout() starts one only when this is null, so repeated
     * calls do not stack tasks.
     */
    AsyncTask<Void, Void, Integer> logoutTask = null;

    /**
     * Each receiver or connection below is created when registered and nulled when unregistered,
     * so the null checks make repeat register and unregister calls harmless.
     */
    private OomReceiver oomReceiver = null;
    private NetworkStateReceiver netWorkReceiver = null;
    private EmptyReceiver timeQryReceiver = null;
    private ServiceConnection timeQryConnection = null;

    /**
     * Static bridge to the private handler, for other classes in this package.
     */
    static void onEthStateChanged(SvpnActivity activity, boolean connected)
    {
        activity.onEthStateChanged(connected);
    }

    /**
     * Static bridge to the private logout work, for other classes in this package.
     */
    static void performLogout(SvpnActivity activity)
    {
        activity.performLogout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Read once per creation, so the same value guards both registration and unregistration
        // and keeps them paired even if offline login changes later.
        isRestoring = SettingManager.getInstance().isOfflineLogin();

        // Crash or locale change sends the user back through ConnectActivity instead of binding
        // anything.
        if (SystemConfiguration.getInstance().isCrashed() || CommonUtils.checkLocaleChanged())
        {
            Log.doNothing();
            restartEc();
        }
        else
        {
            Log.doNothing();
            if (!isRestoring)
            {
                bindTimeQueryService();
                registerNetWorkBroadcasts();
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Repeated here and in onResume so a crash or locale change noticed after creation still
        // triggers the restart; needRestartEc makes later calls only log.
        if (SystemConfiguration.getInstance().isCrashed() || CommonUtils.checkLocaleChanged())
        {
            Log.doNothing();
            restartEc();
        }
        else
        {
            Log.doNothing();
            // Runs on every start, so a logout stored while the activity was stopped is acted on
            // when it returns.
            checkTwfidLogout();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (SystemConfiguration.getInstance().isCrashed() || CommonUtils.checkLocaleChanged())
        {
            Log.doNothing();
            restartEc();
        }
        else
        {
            Log.doNothing();
            if (!isRestoring)
            {
                // Only the ResourceTabActivity class registers the VPN wrapper; the OOM and time
                // query receivers are registered for every subclass.
                registerVpnWrapper();
                registerOomBroadcasts();
                registerTimeQueryReceiver();
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        Log.doNothing();
        // Mirrors onResume under the same isRestoring guard, undoing its registrations in reverse
        // order.
        if (!isRestoring)
        {
            unregisterTimeQueryReceiver();
            unregisterOomBroadcasts();
            unregisterVpnWrapper();
        }
    }

    @Override
    protected void onDestroy()
    {
        Log.doNothing();
        // Runs on every destroy; it releases the singletons only when the logout flag is set and
        // this is the ResourceTabActivity class.
        clearLogoutState();

        if (!isRestoring)
        {
            unbindTimeQueryService();
            unregisterBroadcasts();
        }

        if ((progressDialog != null) && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (null != logoutTask)
        {
            // cancel(true) may interrupt the task's thread; any exception is ignored so
            // destruction continues and the field is still cleared.
            try
            {
                logoutTask.cancel(true);
            }
            catch (Exception e)
            {
            }
            logoutTask = null;
        }

        // Called last, after this activity's own cleanup.
        super.onDestroy();
    }

    protected void onLogout()
    {
    }

    protected void onVpnReady()
    {
    }

    /**
     * connected true shows the online notification and sets cur_state true; false shows the
     * offline one, sets cur_state false and suspends RDP sessions.
     */
    private void onEthStateChanged(boolean connected)
    {
        Log.doNothing();

        Log.logDebug(SvpnActivity.class.getSimpleName(), "onEthStateChanged " + (connected ? "connected" : "disconnected"));

        if (connected)
        {
            Log.doNothing();
            goOnline();
        }
        else
        {
            Log.doNothing();
            goOffline();
            // connected is always false in this branch.
            RdpManager.getInstance().suspendSessions(connected);
        }
    }

    private void checkTwfidLogout()
    {
        Log.doNothing();
        // The default true makes a missing setting count as logged out, so with no stored flag
        // this still runs logout(2); the cast expects a Boolean value.
        boolean isLoggedOut = (Boolean) (SettingManager.getInstance().getSetting("twfid.logout", true));
        if (isLoggedOut)
        {
            Log.doNothing();
            Log.logInfo(SvpnActivity.class.getSimpleName(), "service was logout.");
            // With 2, logout skips stopping the time query service and only starts the logout
            // task.
            logout(2);
        }
    }

    private void restartEc()
    {
        Log.doNothing();

        Log.logDebug(SvpnActivity.class.getSimpleName(), "do restart EC.");

        // Once set, needRestartEc is never cleared here, so further crash or locale checks on this
        // instance only log.
        if (needRestartEc)
        {
            Log.doNothing();
            Log.logInfo(SvpnActivity.class.getSimpleName(), "isNeedRestartEC current value is true.");
            return;
        }

        Log.doNothing();
        // Set before launching so a callback that arrives during the hand-off does not start
        // ConnectActivity a second time.
        needRestartEc = true;
        CommonUtils.startActivityAndExit(this, ConnectActivity.class);
    }

    void clearLogoutState()
    {
        Log.doNothing();

        Log.logDebug(SvpnActivity.class.getSimpleName(), "destoryObject");
        // Same default as checkTwfidLogout: a missing flag counts as logged out.
        boolean isLogout = (Boolean) (SettingManager.getInstance().getSetting("twfid.logout", true));
        // True only when this class is ResourceTabActivity or one of its superclasses; a subclass
        // of ResourceTabActivity does not match.
        boolean isRCTabActivity = (getClass().isAssignableFrom(ResourceTabActivity.class));
        Log.logDebug(SvpnActivity.class.getSimpleName(), "destoryObject, isLogout is " + isLogout + ", isRCTabActivity is " + isRCTabActivity);
        if (isLogout && isRCTabActivity)
        {
            Log.doNothing();

            Log.logDebug(SvpnActivity.class.getSimpleName(), "SettingManager twfid logout.");
            // Releases the singletons, then sets the enabled flags back to true, reversing what
            // performLogout set to false.
            SystemConfiguration.release();
            SettingManager.release();
            ResourceManager.destroy();
            SystemConfiguration.enabled = true;
            SettingManager.enabled = true;
            ResourceManager.sEnabled = true;
        }
    }

    public void logout(int isActive)
    {
        Log.doNothing();

        Log.logInfo(SvpnActivity.class.getSimpleName(), "svpn logout, isActive " + isActive);

        // Only isActive 0 or 1 stops the time query service, addressed by action and limited to
        // this package; any other value, such as 2, skips it.
        if ((0 == isActive) || (1 == isActive))
        {
            Log.doNothing();

            Intent timeQryIntent = new Intent("com.garsadex.vpn.client.awork.action.ACTION_TIMEQRY");
            timeQryIntent.setPackage(getPackageName());
            stopService(timeQryIntent);
        }

        if (logoutTask == null)
        {
            logoutTask = new LogoutTask(this, isActive);
            logoutTask.execute();
        }
    }

    private void performLogout()
    {
        Log.doNothing();

        Log.logDebug(SvpnActivity.class.getSimpleName(), "call logout method.");

        SettingManager settingsMgr = SettingManager.getInstance();
        // The logout flag is saved before anything else so checkTwfidLogout and clearLogoutState
        // see it later.
        settingsMgr.putSetting("twfid.logout", true);
        settingsMgr.setLoginStatus(false);
        settingsMgr.saveTwfid();

        // Goes offline before subclasses react in onLogout; RDP is then shut down and the settings
        // singletons are disabled until clearLogoutState re-enables them.
        goOffline();
        onLogout();
        RdpManager.getInstance().shutdown();
        SystemConfiguration.enabled = false;
        ResourceManager.sEnabled = false;
        SettingManager.enabled = false;
    }

    private void goOnline()
    {
        Log.doNothing();
        Log.logDebug(SvpnActivity.class.getSimpleName(), "do with online.");
        SvpnNotification svpnNotification = new SvpnNotification(this);
        // Shows the notification for the current login state and stores the online flag in the
        // global cur_state.
        svpnNotification.showNotification(SettingManager.getInstance().isLogin(), true);
        SettingManager.getInstance().putGlobal("cur_state", true);
    }

    private void goOffline()
    {
        Log.doNothing();
        Log.logDebug(SvpnActivity.class.getSimpleName(), "do with offline.");
        SvpnNotification svpnNotification = new SvpnNotification(this);
        svpnNotification.showNotification(SettingManager.getInstance().isLogin(), false);
        SettingManager.getInstance().putGlobal("cur_state", false);
    }

    protected void checkPptpStatus()
    {
        VpnWrapper vpnWrapper = VpnWrapper.getInstance();
        VpnState vpnState = vpnWrapper.getState();

        Log.logInfo(SvpnActivity.class.getSimpleName(), "Detected PPTP status: " + vpnState.toString());

        // Any state other than IDLE, connecting included, leads to a disconnect.
        if (vpnState != VpnState.IDLE)
        {
            vpnWrapper.disconnect();
        }
    }

    protected void showToast(int id, boolean longTime)
    {
        // The first call creates the toast; later calls change its duration and text before
        // showing it again.
        if (toast == null)
        {
            toast = Toast.makeText(this, id, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        }
        else
        {
            toast.setDuration(longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.setText(id);
        }
        toast.show();
    }

    protected void showToast(String text, boolean longTime)
    {
        if (toast == null)
        {
            toast = Toast.makeText(this, text, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        }
        else
        {
            toast.setDuration(longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.setText(text);
        }
        toast.show();
    }

    private void registerVpnWrapper()
    {
        Log.doNothing();
        Log.logDebug(SvpnActivity.class.getSimpleName(), "registerVpnWrapper.");

        // Only the ResourceTabActivity class registers the state receiver and starts the status
        // check thread.
        if (getClass().isAssignableFrom(ResourceTabActivity.class))
        {
            VpnWrapper vpnWrapper = VpnWrapper.getInstance();
            vpnWrapper.registerStateReceiver();
            vpnWrapper.startStatusCheckThread();
        }
    }

    private void unregisterVpnWrapper()
    {
        Log.doNothing();

        Log.logDebug(SvpnActivity.class.getSimpleName(), "unRegisterVpnWrapper.");
        /* Unregister state broadcast */
        if (getClass().isAssignableFrom(ResourceTabActivity.class))
        {
            VpnWrapper vpnWrapper = VpnWrapper.getInstance();
            vpnWrapper.unregisterStateReceiver();
        }
    }

    private void bindTimeQueryService()
    {
        Log.doNothing();
        Log.logDebug(SvpnActivity.class.getSimpleName(), "bindTimeQueryService.");

        // The null check prevents a second bind; only the ResourceTabActivity class binds.
        if (getClass().isAssignableFrom(ResourceTabActivity.class) && (null == timeQryConnection))
        {
            timeQryConnection = new SvpnServiceConnection(this);
            Intent service = new Intent("com.garsadex.vpn.client.awork.action.ACTION_TIMEQRY");
            service.setPackage(getPackageName());
            if (!bindService(service, timeQryConnection, Context.BIND_AUTO_CREATE))
            {
                // A failed bind is only logged; timeQryConnection stays set, so
                // unbindTimeQueryService will still call unbindService with it.
                Log.logWarn(SvpnActivity.class.getSimpleName(), "fail to bind Service");
            }
        }
    }

    private void unbindTimeQueryService()
    {
        Log.doNothing();

        Log.logDebug(SvpnActivity.class.getSimpleName(), "unBindTimeQueryService.");

        if (timeQryConnection != null)
        {
            unbindService(timeQryConnection);
            timeQryConnection = null;
        }
    }

    private void registerTimeQueryReceiver()
    {
        Log.doNothing();
        Log.logDebug(SvpnActivity.class.getSimpleName(), "registerTimeQueryReceiver.");

        // Registered for every subclass, unlike the network receiver.
        if (timeQryReceiver == null)
        {
            timeQryReceiver = new EmptyReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.garsadex.vpn.client.awork.action.ACTION_TIMEQRY_BROADCAST");
            registerReceiver(timeQryReceiver, filter);
        }
    }

    private void unregisterTimeQueryReceiver()
    {
        Log.doNothing();

        Log.logDebug(SvpnActivity.class.getSimpleName(), "unRegisterTimeQueryReciver.");

        if (timeQryReceiver != null)
        {
            unregisterReceiver(timeQryReceiver);
            timeQryReceiver = null;
        }
    }

    private void registerOomBroadcasts()
    {
        Log.doNothing();
        Log.logDebug(SvpnActivity.class.getSimpleName(), "registerOomBroadcasts.");

        if (oomReceiver == null)
        {
            Log.doNothing();

            // Register to receive OOM notify.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.garsadex.vpn.client.awork.action.ACTION_OOM");
            oomReceiver = new OomReceiver(this);
            this.registerReceiver(oomReceiver, filter);
        }
    }

    private void unregisterOomBroadcasts()
    {
        Log.doNothing();

        Log.logDebug(SvpnActivity.class.getSimpleName(), "unRegisterOomBroadcasts.");

        if (oomReceiver != null)
        {
            Log.doNothing();
            this.unregisterReceiver(oomReceiver);
            oomReceiver = null;
        }
    }

    private void registerNetWorkBroadcasts()
    {
        Log.doNothing();
        Log.logDebug(SvpnActivity.class.getSimpleName(), "registerNetWorkBroadcasts.");

        // The connectivity receiver is registered only for the ResourceTabActivity class; it is
        // removed in onDestroy through unregisterBroadcasts.
        if (getClass().isAssignableFrom(ResourceTabActivity.class) && (netWorkReceiver == null))
        {
            Log.doNothing();

            IntentFilter filterNetChanged = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            netWorkReceiver = new NetworkStateReceiver(this);
            registerReceiver(netWorkReceiver, filterNetChanged);
        }
    }

    private void unregisterBroadcasts()
    {
        Log.doNothing();

        Log.logDebug(SvpnActivity.class.getSimpleName(), "unRegisterBroadcasts.");

        // Only the network receiver is handled here; the OOM and time query receivers are removed
        // in onPause.
        if (netWorkReceiver != null)
        {
            Log.doNothing();
            unregisterReceiver(netWorkReceiver);
            netWorkReceiver = null;
        }
    }
}
