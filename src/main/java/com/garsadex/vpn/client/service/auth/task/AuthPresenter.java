/*
 * Runs the login flow of the VPN client's authentication dialog. User input for each login step
 * goes into an Authentication through startAuth and AuthTaskManager, and each result comes back to
 * be routed to view calls or to numbered uiHandler messages. Typed background tasks (MDM register,
 * cancel, SMS re-request, refresh, password policy) go through runTask, and their results come
 * back through the AuthTaskType overloads. State shared across calls includes lastAuthType for
 * multi-step logins, the pendingTask handle and the attach flag that gates every view call. Each
 * constructor binds MdmService and refreshView unbinds it, so refreshView is the teardown.
 */
package com.garsadex.vpn.client.service.auth.task;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garsadex.vpn.client.event.svpn.SvpnConfigEvent;
import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.model.LineSelector;
import com.garsadex.vpn.client.model.svpn.SvpnModel;
import com.garsadex.vpn.client.phone.activitylock.LockModelEditor;
import com.garsadex.vpn.client.service.auth.AuthorManager;
import com.garsadex.vpn.client.service.auth.Authentication;
import com.garsadex.vpn.client.service.auth.HardIdAuth;
import com.garsadex.vpn.client.service.auth.PKCS12Cert;
import com.garsadex.vpn.client.service.cache.PrefsStore;
import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;
import com.garsadex.vpn.client.service.https.CurlError;
import com.garsadex.vpn.client.service.line.LineCommand;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.mdm.MdmService;
import com.garsadex.vpn.client.service.mdm.IMdmManager;
import com.garsadex.vpn.client.service.mdm.operation.RootDetector;
import com.garsadex.vpn.client.service.mdm.operation.SimInfoCheck;
import com.garsadex.vpn.client.service.mdm.register.MdmRegistrar;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.ticket.TicketAuthManager;
import com.garsadex.vpn.client.service.ticket.TicketAuthMode;
import com.garsadex.vpn.client.service.ticket.fingerprint.FingerprintAuthenticator;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.ResourceStrings;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.network.HttpConnect;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gets two families of callbacks. The no-argument and Authentication overloads of onStart,
 * onResult and onFinish follow a single login step. The AuthTaskType overloads follow tasks
 * started by runTask.
 */
public class AuthPresenter extends AuthCallback implements AuthPresenterView,
        AuthTaskListener {

    /**
     * Log tag used by every log call in this class.
     */
    private static final String LOG_COMPLIST = "DoVPNAuthPresenterCompl";

    /**
     * Handle of the latest task that runTask returned as non-null; earlier handles are
     * overwritten. onRetry cancels only this one.
     */
    Object pendingTask;

    /**
     * Credentials of the login in progress, set by showPrompt or saveFile. saveSettings,
     * startMdmRegister and loginWithTicket read them.
     */
    String password;
    String userName;

    private Context context;
    AuthDialogView view;
    /**
     * Set by onLoginSuccess and cleared by onLogout. isViewAttached also needs a non-null view, so
     * both must hold before any view call runs.
     */
    private boolean viewAttached = false;

    /**
     * Not assigned in this class beyond its initial null. It is only read when it is passed into
     * AuthOptions for MDM registration.
     */
    IMdmManager mdmHelper = null;
    SvpnModel appComponent = null;
    private TicketAuthManager ticketManager = null;
    /**
     * -1 means no multi-step result (code 2) has been accepted yet. processAuthResult2 sets it and
     * the TYPE_CANCEL start resets it. It decides first-step work in the entry methods and the
     * transitions for types 0, 1 and 5 in dispatchAuthStatus.
     */
    int lastAuthType = -1;
    /**
     * Set by startAuth and cleared by onResult and processCancelResult; getAuthenticator exposes
     * it.
     */
    private Authentication currentAuthTask = null;
    /**
     * Copied from isSmsStillValid of each processed result. It sets the enabled state for
     * SMS-style steps 2 and 3.
     */
    boolean reAuthFlag = false;
    /**
     * Holds the challenge message of the last processed result; getUsername returns this value.
     */
    private String serverUrl = null;
    // 线路选择流程标志，避免循环调用
    private boolean lineSelecting = false;

    /**
     * Copied from each processed result; checkMdmUid compares mdmUqid with the locally stored id.
     * An mdmEnable of "0" turns that check off.
     */
    private String mdmUqid;
    private String mdmEnable;

    private String certName;
    private String certPath;
    /**
     * Set through showErrorCode. In saveSettings, 1 stores password data, 0 stores certificate
     * data, and any other value stores neither.
     */
    private int startAuthType;
    private boolean savePassword;
    private boolean autoLogin;
    /**
     * Set only by setChallenge. saveSettings encrypts and stores it even while it is still null.
     */
    private String dkeyPin;

    /**
     * One connection instance per presenter, so bindMdmService and unbindMdmService refer to the
     * same registration.
     */
    private ServiceConnection serviceConnection = new MdmServiceConnection(this);

    /**
     * Runs on the main looper. Codes sent from here: 1 on success or redirect, 2 when already
     * authorized, 3 after MDM register, 4 after config init, 5 when local lock is usable, 6 on MDM
     * id mismatch.
     */
    Handler uiHandler;

    // *******************************
    // Basic methods
    // *******************************
    public AuthPresenter(AuthDialogView view, Context context) {
        // View-bound construction. The view is kept but stays unattached until onLoginSuccess, so
        // no view call runs before that.
        this.view = view;
        this.context = context;
        uiHandler = new AuthMessageHandler(this, Looper.getMainLooper());
        ticketManager = TicketAuthManager.getInstance();

        appComponent = AWorkAppState.getInstance().getSvpnSession();
        // The check avoids registering twice when the bus already holds this instance.
        if (!appComponent.getEventBus().isRegistered(this)) {
            appComponent.getEventBus().register(this);
        }

        bindMdmService();
    }

    /**
     * View-less construction. view stays null, so isViewAttached is always false and results only
     * drive messages, settings and tasks. With registered true, event bus registration is skipped.
     */
    public AuthPresenter(Context context, boolean registered) {
        this.context = context;
        uiHandler = new AuthMessageHandler(this, Looper.getMainLooper());
        ticketManager = TicketAuthManager.getInstance();

        appComponent = AWorkAppState.getInstance().getSvpnSession();
        if (!registered && !appComponent.getEventBus().isRegistered(this)) {
            appComponent.getEventBus().register(this);
        }

        bindMdmService();
    }

    private void bindMdmService() {
        // BIND_AUTO_CREATE starts MdmService if needed. Each constructor binds once, and
        // refreshView unbinds that same connection.
        context.bindService(new Intent(context, MdmService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindMdmService() {
        context.unbindService(serviceConnection);
    }

    public void onEventMainThread(SvpnConfigEvent event) {
        // On INIT_SUCCESS this posts message 4 and stores the resource timestamp. An empty
        // RdbUpdateTime stores "0"; otherwise the trimmed value is stored, e.g. " 1700 " becomes
        // "1700". INIT_FAILURE shows an alert, and other values are ignored.
        Log.logInfo(LOG_COMPLIST, "InitVpnConfigTaskResultEvent:" + event.svpnConfig.name());
        switch (event.svpnConfig) {
            case INIT_SUCCESS:
                uiHandler.sendEmptyMessage(4);

                String updateTime = SystemConfiguration.getInstance().getEmmValue("RdbUpdateTime");
                if (TextUtils.isEmpty(updateTime)) {
                    PrefsStore.getInstance().setResTimestamp("0");
                } else {
                    PrefsStore.getInstance().setResTimestamp(updateTime.trim());
                }
                break;
            case INIT_FAILURE:
                showInitFailure();
                break;
            default:
                break;
        }
    }

    private void showInitFailure() {
        // The progress dialog is dismissed first so the failure alert is not shown beneath it.
        if (isViewAttached()) {
            view.dismissDialog();
            view.showAlertDialog(R.string.error, R.string.vpn_init_config_failed,
                    android.R.drawable.ic_dialog_alert, new DismissListener(this));
        }
    }

    // *******************************
    // Message processing
    // *******************************
    @Override
    public void dispatchMessage(Message msg) {
        // Re-posts the message on uiHandler so that handling always runs on the main looper,
        // whatever thread called this.
        uiHandler.sendMessage(msg);
    }

    final void startMdmRegister() {
        // One of three outcomes: already authorized sends message 2, an MDM id mismatch sends
        // message 6, otherwise a TYPE_MDM_REGISTER task runs and its result reaches
        // processMdmResult.
        AuthorManager authorMgr = AuthorManager.getInstance();
        if (authorMgr.checkAuthorized()) {
            Message msg = uiHandler.obtainMessage(2);
            uiHandler.sendMessage(msg);
        } else if (!checkMdmUid()) {
            Message msg = new Message();
            msg.what = 6;
            uiHandler.sendMessage(msg);
        } else {
            // The register task gets the current user name and the MDM values copied from the last
            // processed auth result.
            Bundle params = new Bundle();
            params.putString("userName", userName);
            params.putString("mdmEnable", mdmEnable);
            params.putString("mdmUqid", mdmUqid);
            AuthOptions options = new AuthOptions(params, mdmHelper);
            Object task = AuthTaskManager.getInstance().runTask(AuthTaskType.TYPE_MDM_REGISTER, options, this);

            // A null return leaves any earlier pendingTask in place.
            if (null != task) {
                this.pendingTask = task;
            }
        }
    }

    final void checkLocalAuth() {
        // Picks local unlock (message 5) or the login screen, based on the configured ticket mode
        // and what is enrolled on the device. An unlisted mode does neither.
        AWorkAppState appState = AWorkAppState.getInstance();
        LockModelEditor editor = appState.getActivityLockListener();
        FingerprintAuthenticator touchIdHelper = FingerprintAuthenticator.getInstance();
        TicketAuthManager authManager = TicketAuthManager.getInstance();
        TicketAuthMode lockMode = authManager.getTicketAuthType();
        Log.logAssert(LOG_COMPLIST, "当前本地认证配置:" + lockMode.ordinal());

        switch (lockMode) {
            case TICKET_AUTH_BOTH:
            case TICKET_AUTH_INVALID:
                // In BOTH and INVALID modes fingerprint is tried before gesture. Each one needs
                // both the ticket setting and a usable enrolment.
                if (ticketManager.isTouchIdConfigured()
                    && touchIdHelper.hasEnrolledFingerprints()) {
                    uiHandler.sendEmptyMessage(5);
                    Log.logInfo(LOG_COMPLIST, "Fingerprint recorded and available");
                } else if (ticketManager.isGestureConfigured()
                           && editor.hasPassword()) {
                    uiHandler.sendEmptyMessage(5);
                    Log.logInfo(LOG_COMPLIST, "Gesture recorded and available");
                } else {
                    if (isViewAttached()) {
                        view.showLogin();
                    }
                }
                break;
            case TICKET_AUTH_FIGURE:
                // In FIGURE mode, a device without fingerprint hardware falls back to gesture
                // whenever gesture is configured. This branch does not check editor.hasPassword().
                if (!touchIdHelper.isHardwareDetected()
                    && ticketManager.isGestureConfigured()) {
                    Log.logInfo(LOG_COMPLIST, "Hardware of fingerprint is detected and gesture available");
                    uiHandler.sendEmptyMessage(5);
                } else if (ticketManager.isTouchIdConfigured()
                           && touchIdHelper.hasEnrolledFingerprints()) {
                    Log.logInfo(LOG_COMPLIST, "Fingerprint recorded and available");
                    uiHandler.sendEmptyMessage(5);
                } else {
                    if (isViewAttached()) {
                        view.showLogin();
                    }
                }
                break;
            case TICKET_AUTH_GESTURE:
                if (ticketManager.isGestureConfigured()
                    && editor.hasPassword()) {
                    uiHandler.sendEmptyMessage(5);
                    Log.logInfo(LOG_COMPLIST, "Gesture recorded and available");
                } else {
                    if (isViewAttached()) {
                        view.showLogin();
                    }
                }
                break;
            case TICKET_AUTH_FREE:
                // FREE mode needs no lock, so message 5 is sent without any check.
                Log.logInfo(LOG_COMPLIST, "Lock config is not enable, no need config native lock auth");
                uiHandler.sendEmptyMessage(5);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoginSuccess() {
        viewAttached = true;
    }

    @Override
    public void onLogout() {
        viewAttached = false;
    }

    @Override
    public void refreshView() {
        // view is nulled first so that callbacks fired by the cancel below skip all view calls.
        // Then the bus registration, pendingTask and the MdmService binding are released in turn.
        view = null;

        if (appComponent.getEventBus().isRegistered(this)) {
            appComponent.getEventBus().unregister(this);
        }
        onRetry();
        unbindMdmService();
    }

    final boolean isViewAttached() {
        // Both conditions are needed: a view object alone does not count as attached until
        // onLoginSuccess.
        return (view != null && viewAttached);
    }

    // *******************************
    // Interface for outside
    // *******************************
    @Override
    public void showErrorCode(int nAuthType) {
        // Only records the type; saveSettings reads it later.
        this.startAuthType = nAuthType;
    }

    @Override
    public void setLoginState(boolean pwdSave, boolean autoLogin) {
        this.savePassword = pwdSave;
        this.autoLogin = autoLogin;
    }

    @Override
    public Authentication getAuthenticator() {
        // Returns the Authentication in flight, or null between steps and after a cancel result.
        return currentAuthTask;
    }

    @Override
    public String getUsername() {
        // Returns serverUrl, the challenge message of the last processed result, or null before
        // any.
        return serverUrl;
    }

    @Override
    public void onRetry() {
        // Cancels only the latest task handle kept in pendingTask, which may be null if no task
        // was started.
        AuthTaskManager.getInstance().cancel(this.pendingTask);
    }
    // *******************************


    // *******************************
    // 后台任务调度
    // *******************************

    @Override
    public void showPrompt(String psw, String password, String graphicChecksum) {
        // The first argument is sent and stored as the user name, the second as the password; this
        // is type 1, the password step.
        Bundle params = new Bundle();
        params.putString("userName", psw);
        params.putString("password", password);
        params.putString("graphicChecksum", graphicChecksum);

        this.userName = psw;
        this.password = password;
        // The raw password is also kept as a global setting under "user_password".
        SettingManager.getInstance().putGlobal("user_password", password);
        // lastAuthType is -1 before any multi-step result has been accepted (see the TYPE_CANCEL
        // reset in onStart). Only a first step clears the certificate fields and asks the
        // server to end the old twfid session.
        if (lastAuthType == -1) {
            certName = "";
            certPath = "";
            addTwfidLogoutFlag(params);
        }

        Log.logAssert(LOG_COMPLIST, ResourceStrings.getString(R.string.opt_auth_login) + "1");
        startAuth(Authentication.create(1), params);
    }

    @Override
    public void saveFile(File file, String fileName) {
        // Certificate login, type 0. The absolute path of the file is sent as "fileName", and
        // certName and certPath are kept for saveSettings.
        String filePath = file.getAbsolutePath();
        Bundle params = new Bundle();
        params.putString("fileName", filePath);

        this.certName = fileName;
        this.certPath = filePath;
        if (lastAuthType == -1) {
            // On a first step the user name comes from the certificate subject (null becomes "")
            // and the password is cleared.
            userName = PKCS12Cert.getSubjectForDevice(filePath);
            userName = userName == null ? "" : userName;
            password = "";
            addTwfidLogoutFlag(params);
        }

        Log.logAssert(LOG_COMPLIST, ResourceStrings.getString(R.string.opt_auth_login) + "0");
        startAuth(Authentication.create(0), params);
    }

    @Override
    public void showMessage(String smsCode) {
        // Validation happens before any task starts. "" gives the empty message, "12345" or "
        // 123456" give the invalid message, and only exactly six digits such as "123456" reach
        // type 2. A null code throws at length().
        int errorTipMsg = 0;
        if (smsCode.length() == 0) {
            errorTipMsg = R.string.sms_auth_sms_empty;
        } else if (!smsCode.matches("\\d{6}")) {  // 目前限制为6位字符
            errorTipMsg = R.string.sms_auth_sms_invalid;
        }

        if (errorTipMsg != 0) {
            if (isViewAttached()) {
                // On a rejected code no auth starts; the alert's ReconnectListener gets control.
                view.showAlertDialog(R.string.info, errorTipMsg, android.R.drawable.ic_dialog_info, new ReconnectListener(this));
            }
        } else {
            Bundle params = new Bundle();
            params.putString("smsCode", smsCode);
            Log.logAssert(LOG_COMPLIST, ResourceStrings.getString(R.string.opt_auth_login) + "2");
            startAuth(Authentication.create(2), params);
        }
    }

    @Override
    public void setServer(String listener) {
        // The argument is sent under the key "token" as a type 7 step.
        Bundle params = new Bundle();
        params.putString("token", listener);

        Log.logAssert(LOG_COMPLIST, ResourceStrings.getString(R.string.opt_auth_login) + "7");
        startAuth(Authentication.create(7), params);
    }

    @Override
    public void setCertPath(String certPath) {
        Bundle params = new Bundle();
        // The argument is sent under the key "challenge" as a type 6 step.
        params.putString("challenge", certPath);

        Log.logAssert(LOG_COMPLIST, ResourceStrings.getString(R.string.opt_auth_login) + "6");
        startAuth(Authentication.create(6), params);
    }

    public void startHardIdAuth(boolean submitOnly) {
        // 添加硬解特征码认证
        Log.logAssert(LOG_COMPLIST, ResourceStrings.getString(R.string.opt_auth_login) + "4");
        // Type 4 carries its data in the HardIdAuth object, so the bundle is empty. submitOnly
        // picks which branch of processHardIdResult handles the stage-1 result.
        startAuth(new HardIdAuth(context, submitOnly), new Bundle());
    }

    @Override
    public void setChallenge(String pin_key) {
        // An empty PIN only sets an error title, and no auth starts.
        if (TextUtils.isEmpty(pin_key)) {
            if (isViewAttached()) {
                view.setTitleRes(R.string.dkeyauth_err_pincode);
            }
        } else {
            // Type 5 sends a null file name and the PIN as the password. The PIN itself is never
            // logged.
            dkeyPin = pin_key;
            Bundle params = new Bundle();
            params.putString("fileName", null);
            params.putString("password", pin_key);

            if (lastAuthType == -1) {
                addTwfidLogoutFlag(params);
            }

            Log.logInfo(LOG_COMPLIST, "pin_key = ******");
            Log.logAssert(LOG_COMPLIST, ResourceStrings.getString(R.string.opt_auth_login) + "5");
            startAuth(Authentication.create(5), params);
        }
    }

    public void loginWithTicket() {
        Bundle params = new Bundle();
        // The current user name is handed to AuthorManager before the type 10 ticket step starts.
        AuthorManager.getInstance().userName = userName;

        Log.logAssert(LOG_COMPLIST, ResourceStrings.getString(R.string.opt_auth_login) + "10");
        startAuth(Authentication.create(10), params);
    }

    private void startAuth(Authentication auth, Bundle params) {
        // Every login step passes through here. currentAuthTask is set before authenticate runs,
        // so getAuthenticator already sees the step while it is running.
        Log.logAssertFormat(LOG_COMPLIST, "认证开始(类型:%s)", auth.getAuthType());
        AuthorManager.getInstance().setCheckEnabled(true);
        // 设置当前正在执行的任务
        currentAuthTask = auth;
        AuthTaskManager.getInstance().authenticate(auth, params, this);
    }

    @Override
    public void onStart() {
        // Disables input with a waiting text while a login step runs.
        if (isViewAttached()) {
            Log.logInfo(LOG_COMPLIST, "Auth task start...");
            view.setOptionEnabled(R.string.waiting, true);
        }
    }

    @Override
    public void onResult(Authentication auth, Bundle bundle) {
        // Cleared before processing, because processing may start a new step (HardId or ticket)
        // whose startAuth must leave its own task in currentAuthTask.
        currentAuthTask = null;
        processAuthResult2(auth, bundle);
    }

    @Override
    public void onFinish() {
        // When no view is attached at finish, a background cancel runs, so nothing stays half
        // logged-in with no one to answer.
        if (isViewAttached()) {
            view.dismissDialog();
        }

        // 当前View未Attach到Presenter，执行后台取消认证任务
        if (!isViewAttached()) {
            this.onCancel();
        }
    }

    // *******************************
    // 前台操作
    // *******************************
    @Override
    public void onCancel() {
        // Its onStart resets lastAuthType, and its result goes to processCancelResult.
        Log.logAssert(LOG_COMPLIST, ResourceStrings.getString(R.string.opt_auth_cancel));
        Object task = AuthTaskManager.getInstance().runTask(AuthTaskType.TYPE_CANCEL, null, this);

        if (null != task) {
            this.pendingTask = task;
        }
    }

    @Override
    public void onExit() {
        // Re-requests the SMS code; the result code goes to processSmsResult.
        Object task = AuthTaskManager.getInstance().runTask(AuthTaskType.TYPE_REACQUIRE_SMS, null, this);

        if (null != task) {
            this.pendingTask = task;
        }
    }

    @Override
    public void onTicketAuth() {
        // Its start and finish toggle the view's checkable state, and its result sets the view
        // icon.
        Object task = AuthTaskManager.getInstance().runTask(AuthTaskType.TYPE_REFRESH, null, this);

        if (null != task) {
            this.pendingTask = task;
        }
    }

    @Override
    public void onNetworkError() {
        // Cancels by task type, independent of pendingTask.
        AuthTaskManager.getInstance().cancelTask(AuthTaskType.TYPE_REFRESH);
    }

    private String convertBrToNewline(String note) {
        // Matches the tag in any letter case, e.g. "a<BR>b" becomes "a\nb". Forms such as "<br/>"
        // are left as they are.
        return note.replaceAll("<[bB][rR]>", "\n");
    }

    private void processAuthResult2(Authentication auth, Bundle params) {
        Log.logInfo(LOG_COMPLIST, "Auth task finish. Auth:"
                + auth.getAuthType()
                + ", Result:"
                + auth.getResultCode());

        // Root检测拒绝认证
        if (2 == auth.getRootRule()
            && RootDetector.isDeviceRooted()) {
            // A root rule of 2 on a rooted device stops here: no result fields are copied and
            // lastAuthType is unchanged.
            showRootDenied();
        } else {
            // 硬解特征码请求到mdm信息结果直接返回
            if (auth.getAuthType() == 4) {
                // Only stage-1 HardId results go to processHardIdResult and skip all handling
                // below; type 4 results at other stages fall through.
                HardIdAuth hardIdAuth = (HardIdAuth) auth;
                int hAuthType = hardIdAuth.getStage();
                Log.logInfo(LOG_COMPLIST, "Hard id auth, type:" + hAuthType);
                if (hAuthType == 1) {
                    processHardIdResult(hardIdAuth);
                    return;
                }
            }

            // Codes 1 (success) and 2 (another step) keep the dialog open for what follows; every
            // other code dismisses it first.
            if (auth.getResultCode() != 1
                && auth.getResultCode() != 2
                && isViewAttached()) {
                view.dismissDialog();
            }

            // Copied from each result that gets past the root and HardId checks, overwriting
            // earlier values even with null.
            reAuthFlag = auth.isSmsStillValid();
            serverUrl = auth.getChallengeMsg();
            mdmEnable = auth.getMdmEnable();
            mdmUqid = auth.getMdmUniqueId();
            Log.logInfo(LOG_COMPLIST, "Mdm Enable:" + mdmEnable);

            switch (auth.getResultCode()) {
                case -1:
                    // lineSelecting is private and is only set in selectLineAndRetry, so the first
                    // -1 of a presenter tries line selection and later ones report the error at
                    // once. An empty curl description shows the timeout title; otherwise the
                    // description is shown as a toast.
                    if (!lineSelecting) {
                        selectLineAndRetry(auth, params);
                    } else {
                        dispatchAuthStatus(auth.getAuthType(), -1);
                        if (isViewAttached()) {
                            String errorMsg = CurlError.describeCode(auth.getErrorCode());
                            if (TextUtils.isEmpty(errorMsg)) {
                                view.setTitleRes(R.string.auth_error_timeout);
                            } else {
                                view.showToast(errorMsg);
                            }
                        }
                    }
                    break;
                case 1:
                    // 记录使用密码认证
                    if (1 == auth.getAuthType()) {
                        AuthorManager.getInstance().saveUsingPasswordAuth(context, true);
                    }
                    Message auth_success = new Message();
                    auth_success.what = 1;
                    uiHandler.sendMessage(auth_success);
                    break;
                case 2:
                    String resultNote = auth.getResultNote();
                    // The SMS send failure is found by exact equality with the localized text. Its
                    // retry dialog carries the step type, and lastAuthType is left unchanged.
                    if (resultNote.equals(context.getString(R.string.auth_send_sms_fail))) {
                        if (isViewAttached()) {
                            view.dismissDialog();
                        }
                        int authType = auth.getAuthType();
                        if (isViewAttached()) {
                            view.showDialog(context.getString(R.string.info),
                                    resultNote,
                                    android.R.drawable.ic_dialog_alert,
                                    new AltRetryAuthListener(this, authType));
                        }
                    } else {
                        // 记录使用密码认证
                        if (1 == auth.getAuthType()) {
                            AuthorManager.getInstance().saveUsingPasswordAuth(context, true);
                        }

                        // This is the only place lastAuthType changes apart from cancel. After it,
                        // later entry methods skip first-step work such as adding the twfid logout
                        // flag.
                        lastAuthType = auth.getAuthType();
                        int nextAuthType = auth.getNextAuthType();
                        // 下一步为验证码认证时，清除验证码输入框内容
                        if (nextAuthType == 2
                                || nextAuthType == 3) {
                            if (isViewAttached()) {
                                view.clearInput();
                            }
                        }
                        // Code 2 tells dispatchAuthStatus to advance to the next step's screen or
                        // task.
                        dispatchAuthStatus(auth.getNextAuthType(), 2);
                    }
                    break;
                // 错误处理
                case 0:
                    // 判断是否为卷密过期
                    if (handleParityCodeOverdue(auth)) { /* no-op */ }
                    // 登录界面错误时跳转到暴破次数和策略提示框
                    else if (handleBruteForceRedirect(auth)) { /* no-op */ }
                    // 涉及到锁定用户或IP逻辑，单独处理
                    else if (handleLoginLockout(auth)) { /* no-op */ }
                    // 用户未通过主认证，无法继续后续认证
                    else if (handleUserNotMainAuth(auth)) { /* no-op */ }
                    // 用户未配置手机号
                    else if (handleNoMobileNumber(auth)) { /* no-op */ }
                    // 硬件特征码认证
                    else if (handleMdmRegisterRequired(auth)) { /* no-op */ }
                    // 短信过期
                    else {
                        // Code 0 reaches this fallback only when every handler above returned
                        // false; the first one that returns true ends the chain, so their order
                        // decides overlapping notes. Here the input is cleared for an expired-SMS
                        // note, then the note is shown with a retry dialog for the same type.
                        handleSmsCodeExpired(auth);
                        int authType = auth.getAuthType();
                        if (isViewAttached()) {
                            view.showDialog(context.getString(R.string.info),
                                    convertBrToNewline(auth.getResultNote()),
                                    android.R.drawable.ic_dialog_alert, new RetryAuthListener(this, authType));
                        }
                    }
                    break;
                case 100:
                    // Code 100 marks a wrong PIN: only the title changes, and the dialog is left
                    // as it is.
                    if (isViewAttached()) {
                        view.setTitleRes(R.string.dkeyauth_err_pincode);
                    }
                    break;
                default:
                    // Any other code shows the unknown-error alert.
                    Log.logError(LOG_COMPLIST, "processAuthResult(Authentication auth) auth_error_unknown");
                    if (isViewAttached()) {
                        view.showAlertDialog(R.string.info, R.string.auth_error_unknown,
                                android.R.drawable.ic_dialog_alert, new CancelListener(this));
                    }
                    break;
            }
        }
    }

    /**
     * 显示不能在ROOT环境下进行拨号
     */
    private void showRootDenied() {
        if (isViewAttached()) {
            view.showAlertDialog(R.string.info, R.string.auth_denied_of_root, 0, new ConfirmListener(this));
        }
    }

    private boolean checkMdmUid() {
        // Returns false only when MDM is supported, mdmEnable is not "0", both ids are non-empty
        // and they differ. mdmEnable null counts as enabled, and an empty id on either side
        // returns true.
        boolean supportOnDevice = MdmRegistrar.isMdmSupported();
        boolean enable = !(mdmEnable != null && mdmEnable.equals("0"));
        // 设备支持MDM且服务端启用MDM
        if (supportOnDevice && enable) {
            String localUdid = MdmManager.getValue("uqid");
            Log.logDebug(LOG_COMPLIST, "Mdm uqid:" + mdmUqid + ", native config:" + localUdid);
            if (!TextUtils.isEmpty(mdmUqid) && !TextUtils.isEmpty(localUdid)) {
                return TextUtils.equals(mdmUqid, localUdid);
            }
        } else {
            Log.logInfo(LOG_COMPLIST, "Mdm disable.Support:"
                    + supportOnDevice + ", Enable:" + mdmEnable);
        }

        return true;
    }

    private void processHardIdResult(HardIdAuth auth) {
        // Handles stage-1 HardId results. submitOnly decides between the submit table
        // (hid_auth_result_msg) and the collect table (hid_auth_collect_msg).
        int iconResId = android.R.drawable.ic_dialog_alert;
        assert (auth.getStage() == 1);
        if (auth.isSubmitOnly()) {
            int resultCode = auth.getResultCode();
            switch (resultCode) {
                // These codes keep the alert icon and 0, 2 and 3 use the info icon. All of them
                // index the message array at resultCode + 1, e.g. -1 is index 0 and 8 is index 9,
                // so the array needs at least ten entries.
                case -1:
                case 1:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    break;
                case 0:
                case 2:
                case 3:
                    iconResId = android.R.drawable.ic_dialog_info;
                    break;
                // Code 9 shows no dialog: a redirect is handled, or else message 1 is sent as for
                // success.
                case 9:
                    if (!handleBruteForceRedirect(auth)) {
                        Message message2 = new Message();
                        message2.what = 1;
                        uiHandler.sendMessage(message2);
                    }
                    return;
                // Unknown codes return before the array lookup, so the index cannot go out of
                // range.
                default:
                    Log.logError(LOG_COMPLIST, "processHardIdCollectResult(HardIdAuth auth) auth_error_unknown");
                    if (isViewAttached()) {
                        view.showAlertDialog(R.string.info, R.string.auth_error_unknown,
                                android.R.drawable.ic_dialog_alert, null);
                    }
                    return;
            }
            // 结果码从-1开始，数组下标需偏移1
            String message = context.getResources()
                    .getStringArray(R.array.hid_auth_result_msg)[resultCode + 1];
            if (isViewAttached()) {
                view.showDialog(context.getString(R.string.info), message, iconResId, new RelogListener(this));
            }
        } else {
            int resultCode = auth.getResultCode();
            switch (resultCode) {
                // Codes -1, 4 and 5 map to indexes 0, 5 and 6 of the collect array, so it needs at
                // least seven entries.
                case -1:
                case 4:
                case 5:
                    String message = context.getResources()
                            .getStringArray(R.array.hid_auth_collect_msg)[resultCode + 1];
                    if (isViewAttached()) {
                        view.showDialog(context.getString(R.string.info), message,
                                android.R.drawable.ic_dialog_alert, new RetryClickListener(this));
                    }
                    break;
                case 0:
                case 1:
                case 2:
                case 3:
                case 9:
                    // These codes count as completion, unless the note carries a password-policy
                    // redirect.
                    if (!handleBruteForceRedirect(auth)) {
                        Message auth_success = new Message();
                        auth_success.what = 1;
                        uiHandler.sendMessage(auth_success);
                    }
                    break;
                default:
                    Log.logError(LOG_COMPLIST, "processHardIdCollectResult222(HardIdAuth auth) auth_error_unknown");
                    if (isViewAttached()) {
                        view.showAlertDialog(R.string.info, R.string.auth_error_unknown,
                                android.R.drawable.ic_dialog_alert, null);
                    }
                    break;
            }
        }
    }

    /**
     * 处理卷密过期问题
     *
     * @return 若是卷密过期的信息，并且已弹框，则返回<code>true</code>
     */
    private boolean handleParityCodeOverdue(Authentication auth) {
        String resultNote = auth.getResultNote();
        // Applies only to password steps (type 1) whose note contains the localized overdue text.
        // The dialog is shown and true is returned.
        if (auth.getAuthType() == 1
                && resultNote.contains(context.getString(R.string.auth_parity_code_overdue))) {
            if (isViewAttached()) {
                view.showDialog(context.getString(R.string.tips), convertBrToNewline(resultNote),
                        android.R.drawable.ic_dialog_alert, new ConfirmClickListener(this));
            }
            return true;
        }
        return false;
    }

    /**
     * 账号密码错误时，若登录界面有跳转连接，则请求密码策略
     *
     * @return 若有跳转连接， 则返回<code>true</code>
     */
    private boolean handleBruteForceRedirect(Authentication auth) {
        String resultNote = auth.getResultNote();
        // 若为redirect=url则跳转到暴破次数和策略提示框
        Pattern pattern = Pattern.compile("Location=https://(.*)/por/perinfo.csp\\?pwp_errorcode=(\\d+)");
        Matcher matchered = pattern.matcher(resultNote);
        if (matchered.find()) {
            // The policy request runs as a background task parsed by parsePasswordPolicy. The
            // flags are set right away and message 1 is sent, so the redirect ends the login like
            // a success.
            requestPasswordPolicy();

            SettingManager settings = SettingManager.getInstance();
            settings.putGlobal("need_show_psw_strategy", Integer.valueOf(1));
            settings.putGlobal("psw_strategy_code", Integer.valueOf(Integer.parseInt(matchered.group(2))));

            Message close = new Message();
            close.what = 1;
            uiHandler.sendMessage(close);
            return true;
        }
        return false;
    }

    private boolean handleMdmRegisterRequired(Authentication auth) {
        // Any type 4 result with code 0 that gets here starts a submit-only HardId step. Stage-1
        // results were already routed before the switch.
        if (auth.getAuthType() == 4) {
            startHardIdAuth(true);
            return true;
        }
        return false;
    }

    /**
     * 处理锁定用户或IP操作
     *
     * @return 若为锁定用户或IP，则返回<code>true</code>
     */
    private boolean handleLoginLockout(Authentication auth) {
        String resultNote = auth.getResultNote();
        // 针对验证码输错的提示，特殊处理下不显示后续界面
        boolean finished = (resultNote.contains("校验码")
                || resultNote.contains("验证码")
                || resultNote.contains("verification")
                || resultNote.contains("SMS Password"));

        if (resultNote.contains("用户尝试暴破登录")
                || resultNote.contains("ip地址尝试暴破登录")
                || resultNote.contains("请重新登录")
                || resultNote.contains("用户已超时")
                || resultNote.contains("brute-force login")
                || resultNote.contains("User timed out")) {
            // 界面保持加载中状态
            if (finished && isViewAttached()) {
                view.setLoading(true);
            }
            if (isViewAttached()) {
                view.showDialog(context.getString(R.string.tips), convertBrToNewline(resultNote),
                        android.R.drawable.ic_dialog_alert, new CancelClickListener(this));
            }
            return true;
        }
        return false;
    }

    /**
     * 处理二次认证未通过一次认证的问题
     *
     * @return 若为主认证未通过，则返回<code>true</code>
     */
    private boolean handleUserNotMainAuth(Authentication auth) {
        String resultNote = auth.getResultNote();
        // Only SMS-style steps 2 and 3 are handled. handleLoginLockout runs earlier in the chain,
        // so a note that matches both is handled there.
        if ((auth.getAuthType() == 2 ||
                auth.getAuthType() == 3)
                && (resultNote.contains("用户未通过主认证，请重新登录")
                || resultNote.contains("用户尝试爆破登录")
                || resultNote.contains("ip地址尝试爆破登录")
                || resultNote.contains("brute-force login"))) {
            if (isViewAttached()) {
                view.showDialog(context.getString(R.string.tips), convertBrToNewline(resultNote),
                        android.R.drawable.ic_dialog_alert, new DismissClickListener(this));
            }
            return true;
        }
        return false;
    }

    /**
     * 处理未设置手机号码问题
     *
     * @return 若无手机号码，则返回<code>true</code>
     */
    private boolean handleNoMobileNumber(Authentication auth) {
        String resultNote = auth.getResultNote();
        // The Chinese or the English phrase is enough; the dialog's CloseClickListener takes over.
        if (resultNote.contains("用户未设置手机号码")
                || resultNote.contains("No mobile number has been set")) {
            if (isViewAttached()) {
                view.showDialog(context.getString(R.string.tips), convertBrToNewline(resultNote),
                        android.R.drawable.ic_dialog_alert, new CloseClickListener(this));
            }
            return true;
        }
        return false;
    }

    private void handleSmsCodeExpired(Authentication auth) {
        // Only clears input; the caller always shows the note dialog afterwards.
        if (auth.getAuthType() == 2
                || auth.getAuthType() == 3) {
            if (auth.getResultNote().contains("短信验证码已过期，已重新发送")) {
                if (isViewAttached()) {
                    view.clearInput();
                }
            }
        }
    }

    final void dispatchAuthStatus(int authType, int code) {
        // Types 10 and 4 start another step with the dialog still up, so only the other types
        // dismiss it. On error paths code is -1, so types 4 and 10 then do nothing.
        if (authType != 10
            && authType != 4
            && isViewAttached()) {
            view.dismissDialog();
        }

        switch (authType) {
            case 0:
                // Types 0, 1 and 5 only advance after a multi-step result. With lastAuthType -1,
                // e.g. a failed first password attempt, only the dismiss above happens.
                if (lastAuthType != -1 && isViewAttached()) {
                    view.finishView();
                }
                break;
            case 1:
                if (lastAuthType != -1 && isViewAttached()) {
                    view.showLoading();
                }
                break;
            case 2:
            case 3:
                if (isViewAttached()) {
                    // Enables the SMS controls according to reAuthFlag from the last result.
                    view.setEnabled(reAuthFlag);
                }
                break;
            case 4:
                // Code 2 on type 4 starts the collecting HardId step (submitOnly false).
                if (code == 2) {
                    startHardIdAuth(false);
                }
                break;
            case 5:
                if (lastAuthType != -1 && isViewAttached()) {
                    Log.logDebug("Coverage", "");
                    view.showHome();
                }
                break;
            case 6:
                if (isViewAttached()) {
                    view.showRegister();
                }
                break;
            case 7:
                if (isViewAttached()) {
                    view.showNext();
                }
                break;
            case 10:
                // Code 2 on type 10 starts the ticket login.
                if (code == 2) {
                    loginWithTicket();
                }
                break;
            default:
                // Step types not listed here get the unsupported-type alert.
                if (isViewAttached()) {
                    view.showAlertDialog(R.string.info, R.string.auth_error_unsupport_auth_type,
                            android.R.drawable.ic_dialog_alert, null);
                }
                break;
        }
    }

    @Override
    public void onStart(AuthTaskType authTaskType) {
        // Only three task types change the view at start; the others are ignored.
        switch (authTaskType) {
            case TYPE_MDM_REGISTER:
                if (isViewAttached()) {
                    view.setOptionEnabled(R.string.waiting, false);
                }
                break;
            case TYPE_REFRESH:
                if (isViewAttached()) {
                    view.setCheckable(true);
                }
                break;
            case TYPE_CANCEL:
                // A cancel makes the next submission a first step again: certificate fields are
                // cleared and the twfid logout flag is added.
                lastAuthType = -1;
                if (isViewAttached()) {
                    view.setOptionEnabled(R.string.wait_for_canceling, false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(AuthTaskType authTaskType, AuthParam value) {
        // Each task type reads its own field of AuthParam.
        switch (authTaskType) {
            case TYPE_MDM_REGISTER:
                processMdmResult(value.getResult());
                break;
            case TYPE_REACQUIRE_SMS:
                processSmsResult(value.getCode());
                break;
            case TYPE_REFRESH:
                if (isViewAttached()) {
                    view.setIcon(value.getIcon());
                }
                break;
            case TYPE_CANCEL:
                processCancelResult(value.getExtras());
                break;
            case TYPE_PASSWORD_POLICY:
                parsePasswordPolicy(value.getMessage());
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinish(AuthTaskType taskType) {
        // Only the refresh task needs cleanup at finish, where the checkable state set at its
        // start is undone.
        switch (taskType) {
            case TYPE_REFRESH:
                if (isViewAttached()) {
                    view.setCheckable(false);
                }
                break;
            default:
                break;
        }
    }

    private void processMdmResult(CurlError error) {
        // Only the success path keeps the dialog, because onUpdate continues the flow through
        // message 3.
        if (CurlError.CURLE_MDM_REGISTER_OK != error
            && isViewAttached()) {
            view.dismissDialog();
        }

        switch (error) {
            case CURLE_MDM_REGISTER_OK:
                onUpdate();
                break;
            case CURLE_MDM_REG_NEED_POLICY:
                if (isViewAttached()) {
                    view.showSetting();
                }
                break;
            // An id mismatch reported by the server is handled with the same message 6 as a local
            // mismatch in startMdmRegister.
            case CURLE_MDM_UQIQ_NOT_EQUALS:
                uiHandler.sendEmptyMessage(6);
                break;
            default:
                if (isViewAttached()) {
                    // Any other register error is shown as its CurlError description.
                    view.showToast(CurlError.describe(error));
                }
                break;
        }
    }

    public void onUpdate() {
        Log.logAssert(LOG_COMPLIST, ResourceStrings.getString(R.string.opt_mdm_register_success));
        // When no offline lock password is stored, a broadcast with key value 2 asks for one to be
        // created.
        String pinCode = EMMPrefs.getStringOrNull(context, "key.String.LOCK_PHONE_PASSWORD");
        if (pinCode == null) {
            Log.logInfo(LOG_COMPLIST, "offline pwd is null! send broadcast to create!");
            Intent offlineIntent = new Intent("com.garsadex.vpn.client.service.intent.action.OFFLINEUNLOCK");
            offlineIntent.putExtra("OFFLINEUNLOCK.KEY", 2);
            context.sendBroadcast(offlineIntent);
        }
        SimInfoCheck checkSim = new SimInfoCheck(context);
        Log.logInfo(LOG_COMPLIST, "register success check sim and record");
        // The SIM change broadcast is sent only when saveIccIdsIfNeeded reports true. Message 3 is
        // sent in both cases.
        if (checkSim.saveIccIdsIfNeeded()) {
            Intent intent = new Intent("com.garsadex.vpn.client.action.SIMChangeReciver.CONFIGCHANGED");
            context.sendBroadcast(intent);
        }

        Message msg = new Message();
        msg.what = 3;
        uiHandler.sendMessage(msg);
    }

    private void processSmsResult(Integer result) {
        // 0 means success and shows the SMS controls. Any other code hides them and picks a
        // message, e.g. 3 gives user locked and 7 gives the generic failure. Only code 2 disables
        // resending in the dialog.
        if (result != 0) {
            if (isViewAttached()) {
                view.setVisible(false);
            }
            int msgResId;
            boolean canResend = true;
            switch (result) {
                case -1:
                    msgResId = R.string.auth_error_timeout;
                    break;
                case 1:
                    msgResId = R.string.sms_auth_main_auth_miss;
                    break;
                case 2:
                    msgResId = R.string.sms_auth_send_error;
                    canResend = false;
                    break;
                case 3:
                    msgResId = R.string.sms_auth_user_locked;
                    break;
                case 4:
                    msgResId = R.string.sms_auth_ip_locked;
                    break;
                default:
                    msgResId = R.string.sms_auth_obtain_fail;
                    break;
            }

            if (isViewAttached()) {
                view.showAlertDialog(R.string.info, msgResId,
                        android.R.drawable.ic_dialog_alert,
                        new ConditionalDismissListener(this, canResend));
            }
        } else {
            if (isViewAttached()) {
                view.setVisible(true);
            }
        }
    }

    private void processCancelResult(Bundle values) {
        // currentAuthTask is cleared even when no view is attached, so no stale step stays visible
        // through getAuthenticator.
        currentAuthTask = null;
        if (!isViewAttached()) {
            Log.logWarn(LOG_COMPLIST, "View is not attached");
            return;
        }

        view.dismissDialog();
        // A null bundle means the cancel did not complete: the timeout title and retry are shown.
        // Otherwise the view restores its state from the bundle.
        if (values == null) {
            view.setTitleRes(R.string.auth_error_timeout);
            view.showRetry();
        } else {
            Log.logDebug(LOG_COMPLIST, "Cancel/Logout task succeed.");
            view.restoreState(values);
        }
    }


    /** 请求密码策略 */
    public void requestPasswordPolicy() {
        // Uses the runTask overload without options; the response comes back in onResult as
        // TYPE_PASSWORD_POLICY.
        Object task = AuthTaskManager.getInstance().runTask(AuthTaskType.TYPE_PASSWORD_POLICY, this);

        if (null != task) {
            this.pendingTask = task;
        }
    }

    /** 密码策略解析 */
    private void parsePasswordPolicy(String response) {
        // Reads two quoted values out of the page script. If the text contains var g_all_pwp =
        // parseInt("5") and var g_pwd_minlen = "8", the mask is 5 and the minimum length is "8".
        if (TextUtils.isEmpty(response)) {
            Log.logError(LOG_COMPLIST, "Request password policy config failed.");
            return;
        }

        String passwordMinLen = "";
        String startStringError = "var g_all_pwp = parseInt(\"";
        int errorStart = response.indexOf(startStringError);
        // The error value is required and the minimum length is optional; a missing error marker
        // ends parsing.
        if (errorStart < 0) {
            Log.logError(LOG_COMPLIST, "Policy match fail.");
            return;
        }
        int errorEnd = response.indexOf("\"", errorStart + startStringError.length());
        String passwordError = response.substring(errorStart + startStringError.length(), errorEnd);

        String startStringLength = "var g_pwd_minlen = \"";
        int lengthStart = response.indexOf(startStringLength);
        if (lengthStart >= 0) {
            int lengthEnd = response.indexOf("\"", lengthStart + startStringLength.length());
            passwordMinLen = response.substring(lengthStart + startStringLength.length(), lengthEnd);
        }
        Log.logInfo(LOG_COMPLIST, "Password min length:"
                + passwordMinLen + ", Error code:" + passwordError);

        try {
            int passwordMask = Integer.parseInt(passwordError);
            Log.logWarnFormat(LOG_COMPLIST, "Password policy error code:%d", passwordMask);
            // A mask of 0 or less means no policy to show, so nothing is stored. A positive mask
            // sets the strategy flags, also stores the minimum length when present, and triggers
            // checkPasswordStrategy.
            if (passwordMask > 0) {
                SettingManager setting = SettingManager.getInstance();
                setting.putGlobal("need_show_psw_strategy", Integer.valueOf(1));
                setting.putGlobal("psw_strategy_code", passwordMask);
                if (!TextUtils.isEmpty(passwordMinLen)) {
                    SystemConfiguration sysSettings = SystemConfiguration.getInstance();
                    sysSettings.putValue(3, "Other.psw_minlen", passwordMinLen);
                }
                appComponent.checkPasswordStrategy();
            }
        } catch (Exception e) {
            Log.logError(LOG_COMPLIST, "Error password mask parse fail.");
        }
    }

    // *******************************
    // After authentication dispatch
    // *******************************

    /**
     * 保存登录信息
     */
    final void saveSettings() {
        // Runs after a login completes. It first stores the TWFID cookie of the current
        // global_host line with its line and host, marking the session as not logged out, then
        // stores credentials and preferences.
        SettingManager settings = SettingManager.getInstance();
        EMMPrefs.putBoolean(SFApplication.getContext(), "key.boolean.DELETE_DEVICE", false);

        String user = (String) settings.getSetting("settings.userName", "");

        String line = (String) settings.getGlobal("global_host");
        String host = settings.getCurrentHost();
        // 保存twfid到缓存
        HttpConnect cnn = new HttpConnect();
        String twfid = cnn.getCookieValue(line, "TWFID");
        settings.putSetting("twfid.twfid", twfid);
        settings.putSetting("twfid.last_twfid", twfid);
        settings.putSetting("twfid.last_line", line);
        settings.putSetting("twfid.logout", false);
        settings.putSetting("twfid.realLine", line);
        settings.putSetting("twfid.host", host);
        settings.saveTwfid();

        // host is read again after saveTwfid, so the keys below use what getCurrentHost returns at
        // this point.
        host = settings.getCurrentHost();
        if (this.startAuthType == 1) {
            settings.putSetting("settings.userName", userName);
            settings.putSetting("settings.userNameLauncher", userName);
            settings.putSetting("settings.password", CommonUtils.encryptString(password));
            // Per-host, per-user key, e.g. host "h" and user "u" give "settings.h_password_u"; the
            // certificate branch uses "settings.h_cert_u".
            String key = "settings." + host + "_password_" + userName;
            settings.putSetting(key, CommonUtils.encryptString(password));
        } else if (this.startAuthType == 0) {
            settings.putSetting("settings.userName", userName);
            settings.putSetting("settings.userNameLauncher", userName);
            String md5 = EasyFileUtils.getFileMd5(new File(certPath));
            String key = "settings." + host + "_cert_" + userName;
            settings.putSetting(key, md5);
        }
        settings.putSetting("settings.certName", certName);
        settings.putSetting("settings.certPath", certPath);
        // A null certPath is replaced with "" before hashing; the type 0 branch above uses the
        // path set by saveFile as it is.
        String md5 = EasyFileUtils.getFileMd5(new File(certPath == null ? "" : certPath));
        settings.putSetting("settings.certmd5", md5);
        String encryptPIN = CommonUtils.encryptString(dkeyPin);
        settings.putSetting("settings.dkeyPin", encryptPIN);

        settings.putSetting("settings.pwdSave", savePassword);
        settings.putSetting("settings.autoLogin", autoLogin);
        settings.putSetting("settings.startAuth", startAuthType);
        settings.putSetting("settings.lastLoginTime", System.currentTimeMillis());

        settings.saveSettings();

        // The last login user is only overwritten with a non-empty name.
        if (!TextUtils.isEmpty(userName)) {
            EMMPrefs.putString(context, "key.string.LOGIN_USER", userName);
        }
    }

    private void selectLineAndRetry(Authentication auth, Bundle bundle) {
        // The flag is set before the host check, so an empty host also uses up the one
        // line-selection attempt, and it returns without dispatching any status.
        lineSelecting = true;

        String currentHost = SettingManager.getInstance().getCurrentHost();
        if (TextUtils.isEmpty(currentHost)) {
            Log.logError(LOG_COMPLIST, "url is null, no need line selection");
            return;
        }

        LineSelector lineSelector = LineSelector.getInstance();
        AuthLineSelectCallback callback = new AuthLineSelectCallback(this, currentHost, auth, bundle);
        // The callback keeps the host, the failed step and its original bundle so that it can
        // repeat the step; uiHandler is given for delivery.
        lineSelector.selectLine(currentHost, LineCommand.LOGIN_FAILED, callback, uiHandler);
    }

    final void onLineSelectFailed(Authentication auth) {
        // A null step is ignored. Otherwise the timeout title is shown and the step's status is
        // dispatched with code -1.
        if (auth == null) {
            Log.logWarn(LOG_COMPLIST, "Authentication object is null");
            return;
        }

        if (isViewAttached()) {
            view.setTitleRes(R.string.auth_error_timeout);
        }
        Log.logInfo(LOG_COMPLIST, "Attempt line select fail, type:" + auth.getAuthType());
        dispatchAuthStatus(auth.getAuthType(), -1);
    }

    /**
     * 真实线路不变，线路信息没有退出，需要退出之前登录
     */
    private void addTwfidLogoutFlag(@NonNull Bundle params) {
        // Adds the previous TWFID only when the last session was not logged out (the default
        // counts as logged out), is on the same line and has a value. A login saved through
        // saveSettings on line X marks the session not logged out, so a new first-step login on X
        // carries that old TWFID.
        SettingManager settings = SettingManager.getInstance();
        boolean logoutFrist = (Boolean) settings.getSetting("twfid.logout", true);
        String lastLine = (String) settings.lookupSetting("twfid.last_line");
        String line = (String) settings.getGlobal("global_host");
        String lastTwfid = (String) settings.lookupSetting("twfid.last_twfid");
        if (!logoutFrist && TextUtils.equals(lastLine, line) && !TextUtils.isEmpty(lastTwfid)) {
            params.putString("key.string.twfid_need_logout", lastTwfid);
        }
    }
}
