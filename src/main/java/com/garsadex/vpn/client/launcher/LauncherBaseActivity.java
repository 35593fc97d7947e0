/*
 * Base activity for the screens shown after login in a VPN client. It ties the screen's lifecycle
 * to a shared session model, turns the model's task, logout, MDM and password state into tagged
 * dialog fragments, and drives the system VPN permission flow. State arrives two ways: as events
 * on the model's event bus while the activity is resumed, and pulled by syncVpnState on each
 * resume, so changes made while paused still show up. Dialog button callbacks route by fragment
 * tag back into the model, and several end in a logout with a specific reason. When the model
 * reports a logout, the user is sent back to ConnectActivity.
 */
package com.garsadex.vpn.client.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.event.svpn.DefaultStateEvent;
import com.garsadex.vpn.client.event.svpn.EmptyEvent;
import com.garsadex.vpn.client.event.svpn.IntCodeEvent;
import com.garsadex.vpn.client.event.svpn.SvpnInfoEvent;
import com.garsadex.vpn.client.event.svpn.SvpnModeEvent;
import com.garsadex.vpn.client.event.svpn.SvpnStatusEvent;
import com.garsadex.vpn.client.model.PermissionRequestState;
import com.garsadex.vpn.client.model.TaskState;
import com.garsadex.vpn.client.model.svpn.InitState;
import com.garsadex.vpn.client.model.svpn.LogoutReason;
import com.garsadex.vpn.client.model.svpn.MdmStateHolder;
import com.garsadex.vpn.client.model.svpn.LogoutState;
import com.garsadex.vpn.client.model.svpn.SvpnModel;
import com.garsadex.vpn.client.model.svpn.SvpnState;
import com.garsadex.vpn.client.notification.SvpnNotificationManager;
import com.garsadex.vpn.client.phone.ConnectActivity;
import com.garsadex.vpn.client.phone.setting.UpdatePwdActivity;
import com.garsadex.vpn.client.service.mdm.ActionListener;
import com.garsadex.vpn.client.service.mdm.CodeListener;
import com.garsadex.vpn.client.service.mdm.LocalMdmManager;
import com.garsadex.vpn.client.service.mdm.MdmService;
import com.garsadex.vpn.client.service.mdm.IMdmManager;
import com.garsadex.vpn.client.service.mdm.MdmManagerStub;
import com.garsadex.vpn.client.service.setting.CertExpireInfo;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.timeqry.TimeQryService;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.ui.AlertDialogFragment;
import com.garsadex.vpn.client.service.utils.ui.AlertDialogFragmentBuilder;
import com.garsadex.vpn.client.service.utils.ui.AlertDialogListener;
import com.garsadex.vpn.client.service.utils.ui.ProgressDialogFragment;
import com.garsadex.vpn.client.service.utils.ui.ProgressDialogFragmentBuilder;
import com.garsadex.vpn.l3vpn.service.ActivityMonitor;
import com.garsadex.vpn.l3vpn.service.VpnEventListener;
import com.garsadex.vpn.l3vpn.service.NetType;
import com.garsadex.vpn.l3vpn.service.VpnServiceManager;
import com.garsadex.vpn.l3vpn.service.VpnStatus;

/**
 * 登陆主页Base类
 */
public class LauncherBaseActivity extends FragmentActivity implements ActionListener, CodeListener, AlertDialogListener, VpnEventListener {
    /**
     * 需要统一关闭的IP相关对话框的TAG，供dismissAllAlertDialogs使用
     */
    private static final String[] alertDialogTags = new String[]{
            "dialog_ip_conflic",            // desc: IP冲突
            "dialog_ip_kick",               // desc: IP被踢
            "dialog_ip_shortage",           // desc: IP不足
            "dialog_ip_other",              // desc: 其他IP问题
            "dialog_ip_quit",
            "dialog_device_not_support",    // desc: 终端不支持
    };

    /**
     * Each tag names a dialog in the fragment manager, selects its factory in showDialog and
     * selects its reaction in the click callbacks, so a tag must stay unique and spelled the same
     * in all three places.
     */
    private static final String kPasswordExpireReminderDialogTag = "dialog_pwd_expire";
    /**
     * The IP and device tags are also listed in alertDialogTags. Changing one here without
     * updating the array hides it from dismissAllAlertDialogs and isAlertDialogTag.
     */
    private static final String kIPConflictDialogTag = "dialog_ip_conflic";
    private static final String kIPKickDialogTag = "dialog_ip_kick";
    private static final String kIPShortageDialogTag = "dialog_ip_shortage";
    private static final String kIPOtherDialogTag = "dialog_ip_other";
    private static final String kIPNotAllowUseL3vpnDialogTag = "dialog_device_not_support";
    private static final String kLogoutDialogTag = "dialog_logout";
    private static final String kForceModifyPwdDialogTag = "dialog_force_modify_password";
    private static final String kConfigChangedDialogTag = "dialog_ticket_config_changed";
    private static final String kVpnRevokePermissionDialogTag = "dialog_vpn_permission_revoke";
    private static final String kLaunchModeChangedDialogTag = "dialog_vpn_launchmode_changed";
    private static final String kSecurityConfigurationDialogTag = "dialog_security_policy_changed";
    private static final String kRootDisallowDialogTag = "dialog_root_disallow_work_area";
    private static final String kCertExpireReminderDialogTag = "dialog_cert_will_expire";

    /**
     * Set true at the end of onResume and cleared in onStop, not onPause. onAction reads it to
     * choose between asking for VPN permission now and deferring the request to the next resume.
     */
    private boolean resumed = false;
    /**
     * Set when a TASK_STARTED state is seen. It makes onInitSuccess fire once per
     * started-to-finished transition instead of on every resync that reports TASK_FINISHED.
     */
    private boolean taskRunning = false;

    /**
     * Shared session from AWorkAppState, assigned in onCreate by initVpnManager. Every later
     * lifecycle method and event handler dereferences it without a null check.
     */
    SvpnModel svpnModel;

    private VpnServiceManager vpnServiceManager = null;
    /**
     * Binder proxy for the MDM service, set in onServiceConnected and reset to null on disconnect.
     * It is null until the asynchronous bind completes, so every reader checks it first.
     */
    IMdmManager mdmManager;

    /**
     * 拒绝授权后是否重新请求vpn权限
     */
    public static boolean vpnPermissionPending = false;
    /**
     * vpn授权被撤销
     */
    boolean vpnPermissionRevoked = false;

    private static final String TAG = "LauncherBaseActivity";    // desc: TAG日志

    /**
     * Runs setup in a fixed order. The model and the VPN listener come first, then the
     * notification manager is initialised before its first refresh, then the MDM service is bound
     * and login records are registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come first: it assigns svpnModel, which onResume and every later handler use.
        initVpnManager();

        SvpnNotificationManager.getInstance().init(this);

        SvpnNotificationManager.getInstance().refresh();

        // BIND_AUTO_CREATE creates the MDM service if it is not running. The binder arrives later
        // through mMdmServiceConnection, so the first task states may be handled while mdmManager
        // is still null.
        bindService(new Intent(this, MdmService.class),
                mMdmServiceConnection, Context.BIND_AUTO_CREATE);

        AWorkAppState.getInstance().getLoginRecords().register2();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The code listener is added here and removed in onStop, so MDM codes reach
        // handleRootDisallow only while the activity is visible.
        LocalMdmManager.getInstance().addCodeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The check avoids registering the same subscriber twice when the activity resumes again
        // without a matching pause.
        if(!svpnModel.getEventBus().isRegistered(this)){
            svpnModel.getEventBus().register(this);
        }

        // Bus events posted while paused were not delivered, so the current model state is
        // replayed through the same handlers before the screen is marked resumed.
        syncVpnState();
        resumed = true;

        // Carries out a permission request the model still reports as pending, such as the REQUEST
        // state that onAction stores while the activity is not resumed.
        if(svpnModel.isPermissionRequested()){
            requestVpnPermission(1000);
        }

        // A logged-out session goes straight back to the auth screen. Otherwise the time query
        // service is forced to query while in the foreground, and onPause turns this off again.
        if(svpnModel.isLoggedOut()){
            gotoAuthActivity(false);
        }else {
            TimeQryService svc = svpnModel.getTimeQryService();
            if (svc != null) {
                svc.setForceQuery(true);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering here stops main-thread events from reaching a paused screen. syncVpnState
        // catches up on the next resume.
        if(svpnModel.getEventBus().isRegistered(this)){
            svpnModel.getEventBus().unregister(this);
        }

        TimeQryService svc = svpnModel.getTimeQryService();
        if (svc != null) {
            svc.setForceQuery(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
        LocalMdmManager.getInstance().removeCodeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the bind from onCreate and removes this activity as a VPN event listener, so
        // neither the service connection nor the listener outlives the activity.
        unbindService(mMdmServiceConnection);
        releaseVpnManager();
    }

    /**
     * Fetches the shared session and its VPN service manager and subscribes this activity to
     * onClosed and onEvent callbacks. releaseVpnManager reverses the subscription.
     */
    private void initVpnManager(){
        //获取VPN服务
        svpnModel = AWorkAppState.getInstance().getSvpnSession();
        vpnServiceManager  = svpnModel.getVpnServiceManager();
        vpnServiceManager.registerListener(this);
    }

    private void releaseVpnManager(){
        vpnServiceManager.unregisterListener(this);

    }

    @Override
    public void onClosed() {
        // runOnUiThread makes the notification refresh run on the main thread, whatever thread
        // reports the closure.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SvpnNotificationManager.getInstance().refresh();
            }
        });
    }

    @Override
    public void onEvent(VpnStatus vpnStatus, int exitCode) {
        // Only a disconnected status is handled. Any other status is logged as an error and
        // ignored.
        if(vpnStatus != VpnStatus.VPN_STATUS_DISCONNECTED){
            Log.logError("LauncherBaseActivity", "cur vpnstatus is not disconnected!");
            return;
        }

        // Exit codes are grouped by their effect. For example, 7 calls onVpnError, 8 clears the
        // offline state, and a code such as 3 falls through to default and does nothing.
        switch (exitCode){
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
                svpnModel.onVpnError();
                break;
            case 8:
                svpnModel.setOffLineState(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAction() {
        // The L3VPN switch is read from preferences and defaults to false, so a missing key takes
        // the disabled branch.
        if(EMMPrefs.getBoolean2(this,"key.boolean.L3VPN_ENABLE",false)){

            // The permission request happens only for a logged-in session. If the screen is
            // resumed it is asked now; otherwise REQUEST is stored and onResume picks it up.
            if(svpnModel.isLoggedIn()){
                if(resumed){
                    if(!svpnModel.isPermissionRequesting()){
                        // Marking REQUESTING before asking makes a second onAction or EmptyEvent
                        // skip while the system consent dialog is already up.
                        svpnModel.setPermissionRequestState(PermissionRequestState.REQUESTING);
                        requestVpnPermission(1000);
                    }
                }else {
                    svpnModel.setPermissionRequestState(PermissionRequestState.REQUEST);
                }
            }

            ActivityMonitor.getInstance().startMonitor();
        }else{
            // With L3VPN disabled, a logged-in session is logged out through the model. Without a
            // login, the tunnel is closed directly and the user goes to the auth screen.
            if(SettingManager.getInstance().isLogin()){
                svpnModel.logout(LogoutReason.ACTIVE_LOGOUT);
            }else {
                // 没有vpn线路，关闭隧道并跳转认证界面
                vpnServiceManager.closeTunnel();
                Log.logInfo(TAG, "no vpn line goto auth activity");
                gotoAuthActivity(false);
            }

            ActivityMonitor.getInstance().stopMonitor();
        }
    }

    @Override
    public void onCode(int code) {
        handleRootDisallow(code);
    }

    private void handleRootDisallow(int code){
        // Shows the root dialog only when the code equals 2, the session is logged in and the
        // activity is not finishing. The code comes from the MDM code listener or from the
        // "policy.root" preference, whose default of -1 never matches.
        boolean isLogin = AWorkAppState.getInstance().getSvpnSession().isLoggedIn();
        if (!isFinishing() && isLogin && 2 == code) {
            showDialog(kRootDisallowDialogTag);
        }
    }

    private void requestVpnPermission(int code){
        Log.logInfo(TAG,"VPN: request vpn permission.");
        // If permission is already granted, the system dialog is skipped and handleActivityResult
        // is called with RESULT_OK, so both paths end the same way. Clearing vpnPermissionPending
        // before asking means a denial triggers at most one automatic retry each time the flag is
        // set.
        if(!svpnModel.isVpnPermissionGranted(this)){
            vpnPermissionPending = false;
            svpnModel.requestVpnPermission(this,code);
        }else {
            handleActivityResult(code,Activity.RESULT_OK,null);
        }
    }

    protected boolean isTaskFinished(){
        return svpnModel.getTaskState().taskState == TaskState.TASK_FINISHED;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to handleActivityResult so subclasses can override that method
        // instead of this one.
        super.onActivityResult(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
    }

    protected boolean handleActivityResult(int requestCode, int resultCode, Intent data){
        // The first switch records the permission outcome in the model for both permission request
        // codes. The second switch then acts on it.
        switch (requestCode){
            case 1000:
            case 1001:
                if(resultCode == Activity.RESULT_OK){
                    svpnModel.setPermissionRequestState(PermissionRequestState.ENABLE);
                }else {
                    svpnModel.setPermissionRequestState(PermissionRequestState.REVOKE);
                }
                break;
            default:
                break;
        }

        switch (requestCode){
            case 1000:{

                // On RESULT_OK the VPN is launched through the model.
                if(resultCode == Activity.RESULT_OK){
                    NetType mode = NetType.LAUNCH_TYPE_LAST;
                    svpnModel.launchVpn(this);
                }else {
                    // On denial, the request is repeated if vpnPermissionPending is set. Otherwise
                    // the revoke dialog is shown and the auth screen follows after 2000 ms.
                    if(vpnPermissionPending){
                        requestVpnPermission(1000);
                    }else {
                        onPostResume();
                        showDialog(kVpnRevokePermissionDialogTag);
                        // new Handler() binds to the looper of the calling thread, the main thread
                        // here, so gotoAuthActivity runs on the UI thread after the delay.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                gotoAuthActivity(false);
                            }
                        },2000);
                    }
                }
                return true;
            }
            case 1001:{
                if(resultCode != Activity.RESULT_OK){
                    gotoAuthActivity(false);
                }
                return true;
            }
            case 1002:{
                // Request code 1002 is the password screen started by showPasswordStrategyDialog.
                // Any result other than OK starts it again while the stored strategy flag is
                // non-zero.
                if(resultCode == Activity.RESULT_OK){
                    svpnModel.onPasswordChecked();
                }else {
                    showPasswordStrategyDialog();
                }
                return true;
            }
        }

        // Returns false for request codes it does not consume, so an overriding subclass can tell
        // which results are still unhandled.
        return false;
    }


    /**
     * 任务是否开始
     */
    protected boolean isTaskStarted(){
        return svpnModel.getLogoutState().taskState == TaskState.TASK_STARTED;
    }

    /**
     * Handlers named onEventMainThread are delivered on the main thread by the event bus. Each one
     * unpacks its event and reuses the same handler that syncVpnState calls.
     */
    public void onEventMainThread(SvpnStatusEvent event){
        SvpnState state = event.svpnStatus;
        handleTaskState(state);
    }

    public void onEventMainThread(IntCodeEvent event){
        int code = event.errorCode;
        // The code is passed along, but onRootPolicyChanged only closes the IP-related alert
        // dialogs.
        onRootPolicyChanged(code);
    }

    public void onEventMainThread(SvpnModeEvent event){
        LogoutState mode = event.svpnMode;
        handleLogoutState(mode);
    }

    public void onEventMainThread(DefaultStateEvent event){
        gotoAuthActivity(false);
    }

    public void onEventMainThread(SvpnInfoEvent event){
        MdmStateHolder info = event.svpnInfo;
        handleMdmPolicy(info);
    }

    public void onEventMainThread(EmptyEvent event){
        Log.logInfo(TAG,"VPN: receiver permission event request.");
        // Uses the same guard as onAction but no resumed check, because bus events only arrive
        // between onResume and onPause.
        if(!svpnModel.isPermissionRequesting()){
            svpnModel.setPermissionRequestState(PermissionRequestState.REQUESTING);
            requestVpnPermission(1000);
        }
    }

    protected void gotoAuthActivity(boolean isReconnect){
        Log.logError(TAG,"GotoAuthActivity!");
        // SINGLE_TOP together with CLEAR_TOP brings an existing ConnectActivity to the front and
        // finishes the activities above it, including this one, instead of stacking a new copy.
        // isFromLogout is always true, and every call in this class passes false for
        // allow_goto_launcher.
        Intent intent = new Intent(this, ConnectActivity.class);
        intent.putExtra("isFromLogout",true);
        intent.putExtra("allow_goto_launcher",isReconnect);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void syncVpnState(){
        // Pulls the same four states that the bus events carry and handles them in a fixed order:
        // task, MDM, result code, then logout.
        SvpnState state = svpnModel.getTaskState();
        handleTaskState(state);

        MdmStateHolder mode = svpnModel.getMdmState();
        handleMdmPolicy(mode);

        int code = svpnModel.getResultCode();
        onRootPolicyChanged(code);

        LogoutState info = svpnModel.getLogoutState();
        handleLogoutState(info);

        // 初始化时检查root状态
        int enable_root = EMMPrefs.getInt2(this, "policy.root", -1);
        handleRootDisallow(enable_root);

    }

    private void handleMdmPolicy(MdmStateHolder mode){
        // Only MDM_ENABLE shows the security dialog. Its OK button logs the session out with
        // MDM_ENABLE_LOGOUT.
        switch (mode.mdmState){
            case MDM_ENABLE:
                showDialog(kSecurityConfigurationDialogTag);
                break;
            default:
                break;
        }
    }

    /**
     * Hook for subclasses. handleTaskState calls it once when a task that was seen starting
     * finishes with INIT_SUCCESS.
     */
    protected void onInitSuccess(){}

    private void handleTaskState(SvpnState state){

        TaskState taskState = state.taskState;

        // For example, TASK_STARTED followed by TASK_FINISHED with INIT_SUCCESS calls
        // onInitSuccess once. A later resync that reports FINISHED finds taskRunning false and
        // skips it.
        switch (taskState){
            case TASK_STARTED:
                taskRunning = true;
                break;
            case TASK_FINISHED:

                if(taskRunning){
                    taskRunning = false;
                    if(state.initState == InitState.INIT_SUCCESS){
                        onInitSuccess();
                    }
                }

                // When the MDM service is already bound, a finished task also applies the network
                // policy. Otherwise onServiceConnected does this once the bind completes.
                if(mdmManager != null){
                    enableNetPolicy();
                }

                break;
            default:
                break;
        }

        // PASSWORD_WILL_EXPIRE shows the reminder dialog, PASSWORD_MUST_CHANGE shows the
        // forced-change dialog, and NONE dismisses only the reminder.
        switch (state.passwordStrategy){
            case PASSWORD_WILL_EXPIRE:
                showDialog(kPasswordExpireReminderDialogTag);
                break;
            case PASSWORD_MUST_CHANGE:
                showDialog(kForceModifyPwdDialogTag);
                break;
            case NONE:
                dismissDialog(kPasswordExpireReminderDialogTag);
                break;
            default:
                break;
        }

        // A ticket change takes priority over a mode change. The certificate reminder and the
        // login-record update run only when neither has changed.
        if(state.ticketChanged){
            showDialog(kConfigChangedDialogTag);
        }else if(state.vpnModeChanged){
            showDialog(kLaunchModeChangedDialogTag);
        }else {
            CertExpireInfo certExpireInfo = SettingManager.getInstance().getCertExpireInfo();
            if(certExpireInfo != null && certExpireInfo.shouldNotice()){
                showDialog(kCertExpireReminderDialogTag);
            }else {
                dismissDialog(kCertExpireReminderDialogTag);
            }

            AWorkAppState.getInstance().getLoginRecords().onTopActivity(this);
        }
    }

    /**
     *  按密码策略跳转到修改密码界面
     */
    private void showPasswordStrategyDialog() {
        // Both globals default to 0. A status of 0 does nothing; any other status opens the
        // password screen with the strategy code, and its result returns under 1002 to
        // handleActivityResult.
        final SettingManager settingManager = SettingManager.getInstance();

        int status = (Integer) settingManager.getGlobal("need_show_psw_strategy", 0);
        int strategyCode = (Integer) settingManager.getGlobal("psw_strategy_code", 0);

        Log.logVerbose("LauncherBaseActivity","forcePasswordStrategy...strategyCode=" + strategyCode + " s=" + status);

        if (status != 0) {
            Intent intent = new Intent(this, UpdatePwdActivity.class);
            intent.putExtra("strategyFlag", true);
            intent.putExtra("strategyCode", strategyCode);

            startActivityForResult(intent, 1002);
        }
    }

    private void onRootPolicyChanged(int code){
        // Closes every dialog whose tag is listed in alertDialogTags, whatever the code.
        dismissAllAlertDialogs();
    }

    private void handleLogoutState(LogoutState info){

        LogoutReason logoutReason = info.logoutReason;

        // A logout ordered by the server gets no progress dialog, and any dialog already shown
        // stays as it is.
        if(logoutReason == LogoutReason.SVR_CMD_LOGOUT){
            // 服务器命令登出时不显示登出中
            return;
        }

        TaskState state = info.taskState;

        // TASK_STARTED shows the non-cancelable logout progress dialog. TASK_FINISHED is the only
        // path in this class that removes it.
        switch (state){
            case TASK_STARTED:
                showDialog(kLogoutDialogTag);
                break;
            case TASK_FINISHED:
                dismissDialog(kLogoutDialogTag);
                break;
            default:
                break;
        }
    }

    private void enableNetPolicy() {
        Log.logVerbose("LauncherBaseActivity","enableNetPolicy, mMdmManager: " + (mdmManager != null));
        try {
            if (mdmManager != null) {
                // A RemoteException, which the binder raises when the call to the service fails,
                // is logged and not rethrown, so a failed call leaves the screen running.
                mdmManager.setEnabled(false);
            }
        } catch (RemoteException e) {
            Log.logWarnThrowable("LauncherBaseActivity","enableNetPolicy failed", e);
        }
    }

    private void dismissDialog(String tag){
        // Does nothing when no fragment with the tag is attached.
        FragmentManager fm = this.getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(tag);
        if ( dialog != null ){
            dialog.dismiss();
        }
    }

    private void showDialog(String tag) {
        DialogFragment dialog=null;
        FragmentManager fm = this.getSupportFragmentManager();
        // Nothing happens while a fragment with the tag exists, so repeated syncs cannot stack
        // copies of the same dialog. A tag with no factory, or a factory that returns null, shows
        // nothing.
        if ( fm.findFragmentByTag(tag) == null ){
            if ( kPasswordExpireReminderDialogTag.equals(tag) ){
                dialog = createPwdExpireDialog();
            }
            else if ( kIPConflictDialogTag.equals(tag) ){
                dialog = createIpConflictDialog();
            }
            else if ( kIPKickDialogTag.equals(tag) ){
                dialog = createIpKickDialog();
            }
            else if ( kIPShortageDialogTag.equals(tag) ){
                dialog = createIpShortageDialog();
            }
            else if ( kIPOtherDialogTag.equals(tag) ){
                dialog = createIpOtherDialog();
            }
            else if ( kIPNotAllowUseL3vpnDialogTag.equals(tag) ){
                dialog = createDeviceNotSupportDialog();
            }
            else if ( kLogoutDialogTag.equals(tag) ){
                dialog = createLogoutProgressDialog();
            }
            else if ( kForceModifyPwdDialogTag.equals(tag) ){
                dialog = createModifyPwdDialog();
            }
            else if ( kConfigChangedDialogTag.equals(tag) ){
                dialog = createConfigChangedDialog();
            }
            else if ( kVpnRevokePermissionDialogTag.equals(tag) ){
                dialog = createPermissionRevokeDialog();
            }
            else if ( kLaunchModeChangedDialogTag.equals(tag) ){
                dialog = createLaunchModeChangedDialog();
            }
            else if ( kSecurityConfigurationDialogTag.equals(tag) ){
                dialog = createSecurityPolicyDialog();
            }
            else if ( kRootDisallowDialogTag.equals(tag) ){
                dialog = createRootDisallowDialog();
            }
            else if ( kCertExpireReminderDialogTag.equals(tag) ){
                dialog = createCertExpireDialog();
            }
            if(dialog != null){
                dialog.show(fm, tag);
            }
        }
    }

    /**
     * 关闭所有IP相关提示对话框
     */
    private void dismissAllAlertDialogs(){
        FragmentManager fm = getSupportFragmentManager();
        AlertDialogFragment dialog = null;
        // Tags with no attached fragment are skipped.
        for ( int i=0;i<alertDialogTags.length;i++ ){
            dialog = (AlertDialogFragment)fm.findFragmentByTag(alertDialogTags[i]);
            if ( dialog != null ){
                dialog.dismiss();
            }
        }
    }

    /**
     * 判断Tag是否在数组中
     */
    private static boolean isAlertDialogTag(String tag){
        boolean res  = false;
        // Linear scan over the tag array. A null tag returns false, because equals(null) is false.
        for ( int i=0;i<alertDialogTags.length;i++ ){
            if ( alertDialogTags[i].equals(tag) ){
                res = true;
                break;
            }
        }

        return res;
    }

    @Override
    public void onDismissed(AlertDialogFragment dialog) {

    }

    @Override
    public void onCancelled(AlertDialogFragment dialog) {
        String tag = dialog.getTag();

        // Cancelling the password reminder or an IP dialog has the same effect as pressing OK on
        // it.
        if(kPasswordExpireReminderDialogTag.equals(tag)){
            svpnModel.onPasswordChecked();
        } else if (isAlertDialogTag(tag)) {
            svpnModel.onIpErrorConfirmed();
        }
    }

    @Override
    public void onPositiveClicked(AlertDialogFragment dialog) {
        String tag = dialog.getTag();

        // Routes by tag. The reminder and IP dialogs acknowledge to the model, the forced-change
        // dialog opens the password screen, the certificate dialog records the time, and the other
        // tags first update the model and then log out with their own reason.
        if(kPasswordExpireReminderDialogTag.equals(tag)){
            svpnModel.onPasswordChecked();
        } else if (isAlertDialogTag(tag)) {
            svpnModel.onIpErrorConfirmed();
        } else if(kForceModifyPwdDialogTag.equals(tag)){
            showPasswordStrategyDialog();
        } else if(kConfigChangedDialogTag.equals(tag)){
            svpnModel.onTicketConfigChanged();
            svpnModel.logout(LogoutReason.ACTIVE_LOGOUT);
        }else if(kVpnRevokePermissionDialogTag.equals(tag)){
            vpnPermissionRevoked = true;
            svpnModel.logout(LogoutReason.VPN_REVOKE_LOGOUT);
        }else if(kLaunchModeChangedDialogTag.equals(tag)){
            svpnModel.onVpnModeChanged();
            svpnModel.logout(LogoutReason.VPN_MODE_CHANGE_LOGOUT);
        }else if(kSecurityConfigurationDialogTag.equals(tag)){
            svpnModel.onMdmEnabled();
            svpnModel.logout(LogoutReason.MDM_ENABLE_LOGOUT);
        }else if(kRootDisallowDialogTag.equals(tag)){
            svpnModel.logout(LogoutReason.DEVICE_ILLEGAL_LOGOUT);
        }else if(kCertExpireReminderDialogTag.equals(tag)){
            // Records the current time in seconds since the epoch as the last notice time.
            SettingManager.getInstance().updateNoticeTime(System.currentTimeMillis() / 1000);
        }
    }

    @Override
    public void onNegativeClicked(AlertDialogFragment dialog) {
        String tag = dialog.getTag();

        if(kCertExpireReminderDialogTag.equals(tag)){
            // Stores Long.MAX_VALUE as the notice time instead of the current time.
            SettingManager.getInstance().updateNoticeTime(Long.MAX_VALUE);
        }
    }

    private AlertDialogFragment createPwdExpireDialog(){
        // The message text comes from system configuration rather than a string resource. OK is
        // the only button.
        String remindMsg = SystemConfiguration.getInstance().getPwpRemindMsg();
        AlertDialogFragmentBuilder builder = new AlertDialogFragmentBuilder();
        builder.setTitleId(R.string.rcnav_sys_tip)
                .setMessageText(remindMsg)
                .setPositiveButtonId(android.R.string.ok)
        ;

        return builder.createAlertDialogFragment();
    }

    private AlertDialogFragment createIpConflictDialog(){
        AlertDialogFragmentBuilder builder = new AlertDialogFragmentBuilder();
        builder.setTitleId(R.string.rcnav_sys_tip)
                .setMessageId(R.string.l3vpn_err_ip_confic)
                .setPositiveButtonId(android.R.string.ok)
        ;

        return builder.createAlertDialogFragment();
    }

    private AlertDialogFragment createIpKickDialog(){
        AlertDialogFragmentBuilder builder = new AlertDialogFragmentBuilder();
        builder.setTitleId(R.string.rcnav_sys_tip)
                .setMessageId(R.string.l3vpn_err_ip_kick)
                .setPositiveButtonId(android.R.string.ok)
        ;

        return builder.createAlertDialogFragment();
    }

    private AlertDialogFragment createIpShortageDialog(){
        AlertDialogFragmentBuilder builder = new AlertDialogFragmentBuilder();
        builder.setTitleId(R.string.rcnav_sys_tip)
                .setMessageId(R.string.l3vpn_err_ip_shortage)
                .setPositiveButtonId(android.R.string.ok)
        ;

        return builder.createAlertDialogFragment();
    }

    private AlertDialogFragment createIpOtherDialog(){
        AlertDialogFragmentBuilder builder = new AlertDialogFragmentBuilder();
        builder.setTitleId(R.string.rcnav_sys_tip)
                .setMessageId(R.string.l3vpn_err_ip_other)
                .setPositiveButtonId(android.R.string.ok)
        ;

        return builder.createAlertDialogFragment();
    }

    private AlertDialogFragment createDeviceNotSupportDialog(){
        AlertDialogFragmentBuilder builder = new AlertDialogFragmentBuilder();
        builder.setTitleId(R.string.rcnav_sys_tip)
                .setMessageId(R.string.l3vpn_err_device_no_supprot)
                .setPositiveButtonId(android.R.string.ok)
        ;

        return builder.createAlertDialogFragment();
    }

    /**
     * Non-cancelable, so it stays until handleLogoutState dismisses it on TASK_FINISHED.
     */
    private ProgressDialogFragment createLogoutProgressDialog(){
        ProgressDialogFragmentBuilder builder = new ProgressDialogFragmentBuilder();
        builder.setMessageId(R.string.logouting)
                .setCancelable(false)
        ;

        return builder.createProgressDialogFragment();
    }

    private DialogFragment createModifyPwdDialog(){
        AlertDialogFragmentBuilder builder = new AlertDialogFragmentBuilder();
        // Non-cancelable, so the only way out is OK, which calls showPasswordStrategyDialog
        // through onPositiveClicked.
        builder.setTitleId(R.string.rcnav_sys_tip)
                .setMessageId(R.string.user_pswd_strategy_need_modify)
                .setPositiveButtonId(android.R.string.ok)
                .setCancelable(false)
        ;

        return builder.createAlertDialogFragment();
    }

    private DialogFragment createConfigChangedDialog(){
        AlertDialogFragmentBuilder builder = new AlertDialogFragmentBuilder();
        builder.setTitleId(R.string.rcnav_sys_tip)
                .setMessageId(R.string.native_config_changed_need_logout)
                .setPositiveButtonId(android.R.string.ok)
                .setCancelable(false)
        ;

        return builder.createAlertDialogFragment();
    }

    private DialogFragment createLaunchModeChangedDialog(){
        AlertDialogFragmentBuilder builder = new AlertDialogFragmentBuilder();
        builder.setTitleId(R.string.rcnav_sys_tip)
                .setMessageId(R.string.vpn_mode_change)
                .setPositiveButtonId(android.R.string.ok)
                .setCancelable(false)
        ;

        return builder.createAlertDialogFragment();
    }

    /**
     * Shown after a permission denial with no retry pending. OK sets vpnPermissionRevoked and logs
     * out with VPN_REVOKE_LOGOUT.
     */
    private DialogFragment createPermissionRevokeDialog(){
        AlertDialogFragmentBuilder builder = new AlertDialogFragmentBuilder();
        builder.setTitleId(R.string.rcnav_sys_tip)
                .setMessageId(R.string.vpn_permission_denied_and_logout)
                .setPositiveButtonId(android.R.string.ok)
                .setCancelable(false)
        ;

        return builder.createAlertDialogFragment();
    }

    private DialogFragment createSecurityPolicyDialog(){
        AlertDialogFragmentBuilder builder = new AlertDialogFragmentBuilder();
        builder.setTitleId(R.string.rcnav_sys_tip)
                .setMessageId(R.string.security_config_changed_need_logout)
                .setPositiveButtonId(android.R.string.ok)
                .setCancelable(false)
        ;

        return builder.createAlertDialogFragment();
    }

    private DialogFragment createRootDisallowDialog(){
        AlertDialogFragmentBuilder builder = new AlertDialogFragmentBuilder();
        builder.setTitleId(R.string.rcnav_sys_tip)
                .setMessageId(R.string.use_denied_of_root)
                .setPositiveButtonId(android.R.string.ok)
                .setCancelable(false)
        ;

        return builder.createAlertDialogFragment();
    }

    private DialogFragment createCertExpireDialog(){
        DialogFragment dialogFragment = null;
        CertExpireInfo expireInfo = SettingManager.getInstance().getCertExpireInfo();
        // Checks the notice condition again at creation time and returns null when it no longer
        // holds, which showDialog treats as nothing to show.
        if(expireInfo != null && expireInfo.shouldNotice()) {
            AlertDialogFragmentBuilder builder = new AlertDialogFragmentBuilder();
            builder
                    .setTitleId(R.string.cert_will_expire_title)
                    .setMessageText(buildCertExpireMessage(expireInfo))
                    .setNegativeButtonId(R.string.dont_notice_again)
                    .setPositiveButtonId(android.R.string.ok)
                    .setCancelable(false)
            ;
            dialogFragment = builder.createAlertDialogFragment();
        }
        return dialogFragment;
    }

    private String buildCertExpireMessage(@NonNull CertExpireInfo expireInfo){
        // The app-name part stays an empty string unless the info names an app.
        String appName = "";
        if(!TextUtils.isEmpty(expireInfo.appName)){
            appName = getString(R.string.cert_expire_app_name,expireInfo.appName);
        }
        String[] certTypes = getResources().getStringArray(R.array.cert_types);
        String certTypeName;
        // Out-of-range types fall back to the device type name. For example, certType 5 against a
        // three-entry array is logged and shown as the device type.
        if(expireInfo.certType >= 0 && expireInfo.certType < certTypes.length){
            certTypeName = certTypes[expireInfo.certType];
        }else {
            Log.logDebug(TAG,"unknown certType: "+expireInfo.certType);
            certTypeName = getString(R.string.cert_type_device);
        }

        long days = expireInfo.getDaysRemaining();

        String message;
        // A negative day count gives the expired text, 0 gives the expires-today text, and 1 or
        // more gives the text with the day count.
        if(days < 0){
            message = getString(R.string.cert_has_expire_content,appName,certTypeName);
        }else if(days < 1){
            message = getString(R.string.cert_will_expire_today_content,appName,certTypeName);
        }else {
            message = getString(R.string.cert_will_expire_content,appName,certTypeName,days);
        }

        return message;
    }

	/**
     * MDM服务连接
     */
    private final ServiceConnection mMdmServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // Keeps the first proxy received. The policy is applied now if the task finished
            // before the bind completed, because handleTaskState skipped it while mdmManager was
            // null.
            if (mdmManager == null) {
                mdmManager = MdmManagerStub.asInterface(iBinder);

            }
            if (isTaskFinished()) {
                enableNetPolicy();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the proxy makes enableNetPolicy and handleTaskState skip the MDM call until
            // the service connects again.
            mdmManager = null;
        }
    };


}
