/*
 * Coordinates the online ticket or TWFID check that follows a native login, and decides when the
 * session may start its services. A caller invokes startAuth2 or postAuthTask. The start methods
 * set a running flag and hand parameters to AuthManager, whose onAuthSuccess or onAuthFailed
 * callbacks turn the outcome into a TicketAuthEvent posted on the SVPN event bus. The
 * onEventMainThread handlers, registered by init, consume that event as well as SVPN init status,
 * logout and AuthResultEvent, so init must run first. Services start, and the stored callback
 * hears true, once native login has succeeded and, when tickets are enabled, online auth has
 * succeeded too; a failed or outdated result reports false and logs the session out. Ticket
 * settings live both in SystemConfiguration and in fields here, and server changes stay pending
 * until native login completes.
 */
package com.garsadex.vpn.client.service.ticket;

import android.content.Context;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import com.garsadex.vpn.client.event.AuthEventType;
import com.garsadex.vpn.client.event.AuthResultEvent;
import com.garsadex.vpn.client.event.svpn.DefaultStateEvent;
import com.garsadex.vpn.client.event.svpn.SvpnStatusEvent;
import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.awork.AWorkEvent;
import com.garsadex.vpn.client.awork.AWorkEventBus;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.model.LoginType;
import com.garsadex.vpn.client.model.svpn.LogoutReason;
import com.garsadex.vpn.client.model.svpn.SvpnModel;
import com.garsadex.vpn.client.phone.setting.utils.ToastUtils;
import com.garsadex.vpn.client.service.auth.AuthListener;
import com.garsadex.vpn.client.service.auth.AuthManager;
import com.garsadex.vpn.client.service.auth.AuthType;
import com.garsadex.vpn.client.service.auth.AuthorManager;
import com.garsadex.vpn.client.service.auth.DeviceIdManager;
import com.garsadex.vpn.client.service.auth.task.AuthTaskManager;
import com.garsadex.vpn.client.service.auth.task.AuthPresenter;
import com.garsadex.vpn.client.service.auth.task.AuthTaskType;
import com.garsadex.vpn.client.service.cache.PrefsStore;
import com.garsadex.vpn.client.service.logging.AppLog;
import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.manager.OnLineManager;
import com.garsadex.vpn.client.service.manager.OnLineState;
import com.garsadex.vpn.client.service.netmonitor.NetworkInfoHelper;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.ResourceStrings;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.update.UpdateManager;
import com.garsadex.vpn.client.update.VersionResult;

import java.util.Locale;

/**
 * Registered with AuthManager as its listener when a ticket or TWFID task starts, and unregistered
 * by the cancel methods.
 */
public class TicketAuthManager implements AuthListener {

    /**
     * 获取实例
     *
     * @return TicketAuthManager
     */
    public static final TicketAuthManager getInstance() {
        // Returns the instance held by TicketHolder; the package-private constructor lets the
        // holder create it.
        return TicketHolder.instance;
    }

    /* 上下文 */
    private Context context = null;
    /* VPN 业务接口类 */
    private SvpnModel vpnService = null;

    /* 票据认证回调 */
    private TicketAuthCallback callback = null;
    /**
     * Set by init; the gesture and touch ID lock-setting methods dereference it, so init must have
     * run before they are called.
     */
    private SettingManager configStore = null;
    /* 待定票据配置 */
    private int pendingEnable = -1;
    /**
     * Together with pendingEnable, holds the ticket switch and mode received from the server but
     * not yet saved; -1 means nothing is pending, and saveTicketConfig skips saving when either is
     * -1.
     */
    private int pendingConfig = -1;

    /* 票据认证模式 */
    private TicketAuthMode ticketAuthType = TicketAuthMode.TICKET_AUTH_INVALID;
    /* 票据登录码 */
    private String ticketCode = null;
    /* 票据开关 */
    private FeatureSwitch ticketEnabledState = FeatureSwitch.DISABLE;
    /* 票据状态是否改变 */
    public boolean ticketStateChanged = false;

    /* rdb资源初始化是否完成 */
    private boolean initSuccess = false;
    /* rdb资源是否需要更新 */
    private boolean rdbUpdatePending = false;
    /* 票据配置是否需要更新 */
    private boolean configPending = false;
    /* 票据配置是否已更新 */
    private boolean configUpdated = false;
    /* 原生登录是否成功 */
    private boolean nativeAuthOk = false;
    /* 票据登录是否成功 */
    private boolean onlineAuthOk = false;
    /* 票据认证是否运行中 */
    private boolean ticketAuthRunning = false;
    /* TWFID是否运行中 */
    private boolean twfidAuthRunning = false;

    /* 推迟RDB初始化所保存的变量 */
    private String resTime;

    /**
     * Does no setup; the context, session and settings are all bound later by init.
     */
    TicketAuthManager() {
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public void init(Context context) {
        // Keeps the application context, since this singleton outlives any Activity or Service
        // that might call init.
        this.context = context.getApplicationContext();
        vpnService = AWorkAppState.getInstance().getSvpnSession();
        // Registration lets the onEventMainThread handlers receive bus events, including the
        // TicketAuthEvent and AuthResultEvent that this class posts to the same bus.
        vpnService.getEventBus().register(this);
        configStore = SettingManager.getInstance();
    }

    /**
     * 更新票据的配置信息
     */
    public void updateLocalConfig() {
        SystemConfiguration sysConfig = SystemConfiguration.getInstance();

        String ticketEnabled = sysConfig.getTicketValue("TicketEnable");
        String ticketLoginType = sysConfig.getTicketValue("TicketLoginType");
        String ticketCode = sysConfig.getTicketValue("TicketLoginCode");

        // 获取缓存数据的票据数据
        Log.logInfo("TicketAuth", "更新本地配置:\n" + " Enable:" + ticketEnabled + " Config:" + ticketLoginType);
        // All three cached values must be present; if any is empty, the in-memory switch, mode and
        // code keep their previous values.
        if (TextUtils.isEmpty(ticketLoginType) || TextUtils.isEmpty(ticketCode) || TextUtils.isEmpty(ticketEnabled)) {
            Log.logDebug("TicketAuth", "Update ticket info fail.");
            /* 缓存数据无效则不进行更新 */
            return;
        }
        // The stored switch is compared with ENABLE.ordinal(), so any other number means DISABLE;
        // a non-numeric string makes parseInt throw NumberFormatException.
        ticketEnabledState = (FeatureSwitch.ENABLE.ordinal() == Integer.parseInt(ticketEnabled)) ? FeatureSwitch.ENABLE : FeatureSwitch.DISABLE;
        int lType = Integer.parseInt(ticketLoginType);
        // The stored mode is an index into TicketAuthMode.values(), so reordering that enum
        // changes what saved numbers mean. An out-of-range value throws after the switch has
        // already been updated, which leaves the mode and code unchanged.
        if (lType < TicketAuthMode.TICKET_AUTH_GESTURE.ordinal() || lType > TicketAuthMode.TICKET_AUTH_INVALID.ordinal()) {
            throw new IllegalArgumentException("Ticket config is illegal");
        }
        ticketAuthType = TicketAuthMode.values()[lType];
        this.ticketCode = ticketCode;
    }

    /**
     * 重新读取票据配置, 需要时保存票据信息
     */
    public void onResult(boolean success) {
        // Reloads the switch, mode and code from SystemConfiguration into the fields; the ticket
        // data is then persisted with saveTicket only on success.
        updateLocalConfig();
        // 保存票据信息
        if (success) {
            SystemConfiguration.getInstance().saveTicket();
        }
    }

    /**
     * 判断RDB资源是否初始化成功
     *
     * @return 是否成功
     */
    public boolean isInitSuccess() {
        return initSuccess;
    }

    /**
     * 清除票据配置信息,这里只清理登录码和开关
     */
    public void clearTicketConfig() {
        // Unlike clearAuthInfo, this leaves the mode and the stored ticket untouched, and sets the
        // code to an empty string rather than null.
        ticketEnabledState = FeatureSwitch.DISABLE;
        ticketCode = "";
    }

    /**
     * 票据认证功能是否开启
     *
     * @return 是否开启
     */
    public boolean isTicketEnabled() {
        return ticketEnabledState == FeatureSwitch.ENABLE;
    }

    /**
     * 清除缓存和内存里面的票据认证信息
     */
    private void clearAuthInfo() {
        Log.logError("TicketAuth", "Clear Auth Code Info");
        // Wipes the persisted ticket as well as the in-memory code, mode and switch, which return
        // to their initial values.
        SystemConfiguration.getInstance().clearTicket();
        ticketCode = null;
        ticketAuthType = TicketAuthMode.TICKET_AUTH_INVALID;
        ticketEnabledState = FeatureSwitch.DISABLE;
    }

    /**
     * 获取票据认证类型
     *
     * @return 票据认证类型
     */
    public TicketAuthMode getTicketAuthType() {
        return ticketAuthType;
    }

    /**
     * 指纹是否已经设置
     *
     * @return 是否已经设置
     */
    public boolean isTouchIdConfigured() {
        // The lock setting stores the string 1 for configured; 0, null or any other value reads as
        // not configured.
        return TextUtils.equals(configStore.getLockSetting("touchIDConfigured"), "1");
    }

    /**
     * 手势密码是否已经设置
     *
     * @return 是否已经设置
     */
    public boolean isGestureConfigured() {
        return TextUtils.equals(configStore.getLockSetting("gestureConfigured"), "1");
    }

    /**
     * 设置是否已经配置手势密码
     *
     * @param isConfigured 是否已经配置过
     */
    public void setGestureConfigured(boolean isConfigured) {
        // The lock settings are saved right after the write, so the new flag is persisted
        // immediately.
        configStore.putLockSetting("gestureConfigured", isConfigured ? "1" : "0");
        configStore.saveLockSettings();
    }

    /**
     * 设置是否已经配置指纹
     *
     * @param isConfigured 是否已经配置过
     */
    public void setTouchIdConfigured(boolean isConfigured) {
        configStore.putLockSetting("touchIDConfigured", isConfigured ? "1" : "0");
        configStore.saveLockSettings();
    }

    /**
     * 票据认证任务是否进行
     *
     * @return 是否进行
     */
    public boolean isTicketAuthRunning() {
        return ticketAuthRunning;
    }

    /**
     * TWFID认证任务是否进行
     *
     * @return 是否进行
     */
    public boolean isTwfidAuthRunning() {
        return twfidAuthRunning;
    }

    /**
     * 判断资源是否需要更新
     *
     * @return 是否需要更新
     */
    public boolean isRdbUpdatePending() {
        return rdbUpdatePending;
    }

    /**
     * With tickets enabled, nativeAuthOk only waits here until the online result arrives through
     * the TicketAuthEvent handler.
     */
    @MainThread
    public void startAuth2(TicketAuthType type, TicketAuthCallback callback) {
        // Native login is recorded before the online task is posted. With tickets disabled this
        // alone can start services, which report to the callback, so the callback is set first.
        this.callback = callback;
        onNativeAuthSuccess();
        postAuthTask(type, callback);
    }

    /**
     * 发起认证任务
     */
    @MainThread
    public void postAuthTask(TicketAuthType type, TicketAuthCallback callback) {
        Log.logDebugFormat("TicketAuth", "Post ticket task:%s", type.name());
        // Any other type is only logged; no result event is posted, so the callback is not called.
        switch (type) {
            case TICKET_AUTH:
                startTicketAuth(callback);
                break;
            case TWFID_AUTH:
                startTwfidAuth(callback);
                break;
            default:
                Log.logWarn("TicketAuth", "Wrong Login Type");
                break;
        }
    }

    private void startTwfidAuth(TicketAuthCallback callback) {
        // The callback is replaced before any check, so a caller who arrives while a task is
        // running receives that task's result instead of starting a new one.
        this.callback = callback;
        String twfid = (String) SettingManager.getInstance().getSetting("twfid.twfid", "");
        if (TextUtils.isEmpty(twfid)) {
            Log.logError("TicketAuth", "Twfid is empty.");
            // Failures are posted as events rather than returned, so the TicketAuthEvent handler
            // clears the running flags, reports false and logs out.
            notifyAuthResult(TicketEventType.AUTH_FAIL);
        } else if (!NetworkInfoHelper.isNetworkConnected(context)) {
            // 通知认证结果
            notifyAuthResult(TicketEventType.AUTH_FAIL);
        } else if (twfidAuthRunning) {
            // A second start while a task is running is ignored and posts nothing.
            Log.logError("TicketAuth", "Twfid auth task is running");
        } else {
            twfidAuthRunning = true;
            // 新建认证任务
            startTwfidAuthTask();
        }
    }

    /**
     * 取消TWFID认证
     */
    public void cancelTwfidAuth() {
        if (twfidAuthRunning) {
            Log.logError("TicketAuth", "Cancel Twfid Auth Task");
            // The flag is cleared before cancelling, so the next startTwfidAuth can begin a fresh
            // task; cancelling shares AuthManager.cancel with the ticket path.
            twfidAuthRunning = false;
            // 取消认证任务
            cancelTwfidAuthTask();
        }
    }

    /**
     * 开始票据认证
     */
    private void startTicketAuth(TicketAuthCallback callback) {
        this.callback = callback;
        // A disabled switch fails at once. Without a network, nothing is posted and no flag is
        // set, so the callback is not called for this attempt.
        if (!isTicketEnabled()) {
            Log.logError("TicketAuth", "Ticket Auth is off, no need execute task");
            notifyAuthResult(TicketEventType.AUTH_FAIL);
        } else if (!NetworkInfoHelper.isNetworkConnected(context)) {
            // 无网络时不发起认证
        } else if (ticketAuthRunning) {
            Log.logError("TicketAuth", "Ticket auth task is running");
        } else {
            ticketAuthRunning = true;
            // 新建认证任务
            startTicketAuthTask();
        }
    }

    /**
     * 取消票据认证
     */
    public void cancelTicketAuth() {
        if (ticketAuthRunning) {
            Log.logError("TicketAuth", "Cancel Ticket Auth Task");
            // Mirrors cancelTwfidAuth: the flag is cleared first, then AuthManager.cancel runs and
            // the listener is removed.
            ticketAuthRunning = false;
            // 取消认证任务
            cancelTicketAuthTask();
        }
    }

    /**
     * 通知票据认证结果
     *
     * @param type 类型
     */
    private void notifyAuthResult(TicketEventType type) {
        // Posting to the session bus routes the result to onEventMainThread(TicketAuthEvent)
        // rather than handling it here.
        vpnService.getEventBus().post(new TicketAuthEvent(type));
    }

    /**
     * 处理VPN注销事件
     */
    public void onEventMainThread(DefaultStateEvent event) {
        // On logout, running tasks are cancelled before the ticket data is wiped; then the
        // password policy task is cancelled and its prompt flag reset.
        Log.logDebug("TicketAuth", "Vpn logout, clear ticket info");
        // Clearing configUpdated lets the next saveAndApplyConfig reload the ticket config through
        // onResult.
        configUpdated = false;
        cancelTicketAuth();
        cancelTwfidAuth();
        clearAuthInfo();
        resetPasswordPolicy();
    }

    private void resetPasswordPolicy(){
        AuthTaskManager.getInstance().cancelTask(AuthTaskType.TYPE_PASSWORD_POLICY);
        SettingManager.getInstance().putGlobal("need_show_psw_strategy", 0);
    }

    @MainThread
    public void onNativeAuthSuccess(){
        // The flag stays set until startServices clears it. The posted NATIVE_AUTH_SUCCESS event
        // comes back to this class, where it applies any pending ticket config.
        nativeAuthOk = true;
        vpnService.getEventBus().post(new AuthResultEvent(AuthEventType.NATIVE_AUTH_SUCCESS));
        tryStartServices();
    }

    public void onEventMainThread(SvpnStatusEvent event) {
        switch (event.svpnStatus.initState) {
            case INIT_SUCCESS:
                // 初始化成功,则更新资源版本号
                initSuccess = true;
                if (rdbUpdatePending) {
                    PrefsStore.getInstance().setResTimestamp(resTime);
                    AWorkEventBus.getInstance().sendEvent(AWorkEvent.EVENT_RES_CHANGED);
                }
                rdbUpdatePending = false;
                break;
            case INIT_FAILURE:
                // A failed resource init switches the online manager to the offline state and
                // leaves any pending timestamp as it is.
                OnLineManager.getInstance().changeState(OnLineState.OFF_LINE_STATE);
                break;
            default:
                break;
        }
    }

    /**
     * 处理票据接口回调
     */
    public void onEventMainThread(TicketAuthEvent event) {
        if (event == null) {
            return;
        }

        // 重置线程运行标识
        twfidAuthRunning = false;
        // Any result ends whichever task was running, so both flags are cleared before the result
        // is examined.
        ticketAuthRunning = false;

        // For these two results, a pending server resource timestamp is written here and the
        // pending flag is cleared, without waiting for INIT_SUCCESS and without announcing a
        // resource change.
        if ((event.status == TicketEventType.CONFIG_CHANGED
                || event.status == TicketEventType.VERSION_UPDATE)
                && rdbUpdatePending) {
            // 更新资源版本号
            PrefsStore.getInstance().setResTimestamp(resTime);
            rdbUpdatePending = false;
            Log.logError("TicketAuth", "Need logout, update rdb time.");
        }

        // 处理ticket认证结果
        switch (event.status) {
            case CONFIG_CHANGED:
                Log.logError("TicketAuth", "Notify config has changed");
                // A config change ends handling here: onlineAuthOk is untouched, the callback is
                // not called, and neither logout nor tryStartServices runs.
                vpnService.markTaskFinishedOk();
                return;
            case AUTH_SUCCESS:
                onlineAuthOk = true;
                break;
            case AUTH_FAIL:
                // AUTH_FAIL and VERSION_UPDATE both force onlineAuthOk to false, so after the
                // toast the code below reports failure and logs out.
                onlineAuthOk = false;
                ToastUtils.showToast(context, R.string.ticket_auth_fail_need_logout);
                break;
            case VERSION_UPDATE:
                onlineAuthOk = false;
                ToastUtils.showToast(context, R.string.awork_need_update);
                break;
            // Any other status leaves onlineAuthOk at its previous value.
            default:
                break;
        }
        Log.logError("TicketAuth", "OnLine ticket auth:" + onlineAuthOk);
        // 若票据认证失败则调用回调接口
        if (!onlineAuthOk) {
            // The callback must already have been set by a start method; it hears false before the
            // session is logged out with ACTIVE_LOGOUT.
            callback.onResult(false);
            vpnService.logout(LogoutReason.ACTIVE_LOGOUT);
        } else {
            // 尝试启动服务
            tryStartServices();
        }
    }

    /**
     * 处理认证结果事件
     *
     * @param event 事件
     */
    public void onEventMainThread(AuthResultEvent event) {
        if (event == null) {
            return;
        }

        switch (event.event) {
            case TICKET_CONFIG_CHANGED:
                // Server config is applied now only if native login has already succeeded;
                // otherwise it stays pending until NATIVE_AUTH_SUCCESS arrives, so whichever of
                // the two events comes second applies it.
                if (nativeAuthOk) {
                    saveAndApplyConfig();
                }
                break;
            case NATIVE_AUTH_SUCCESS:
                // configPending is set by isLocalConfigChanged, so only a config actually received
                // from the server is saved here.
                if (configPending) {
                    saveAndApplyConfig();
                }
                break;
            default:
                break;
        }
    }

    private void saveAndApplyConfig(){
        // Writes the pending switch and mode. When configUpdated is already true, set by
        // onAuthSuccess for a CONFIG_CHANGED result, the values are written but neither reloaded
        // into the fields nor saved with saveTicket.
        saveTicketConfig(pendingEnable, pendingConfig);
        if (!configUpdated) {
            Log.logError("TicketAuth", "Update and save ticket config.");
            onResult(true);
        }
        // Cleared even when saveTicketConfig skipped -1 values, so a pending config is applied at
        // most once.
        configPending = false;
    }

    /**
     * 尝试启动服务,条件:(票据认证成功 || 票据认证关闭) && 原生登录成功
     */
    private void tryStartServices() {

        // Example: with tickets enabled, native login sets nativeAuthOk while onlineAuthOk is
        // still false, so nothing starts; the later AUTH_SUCCESS sets onlineAuthOk, and this call
        // then starts services. With tickets disabled, nativeAuthOk alone is enough.
        boolean ticketEnabled = isTicketEnabled();
        Log.logDebugFormat("TicketAuth", "Ticket enable:%s, OnLine result:%s, Native result:%s",
                ticketEnabled, onlineAuthOk, nativeAuthOk);
        if (ticketEnabled) {
            if (onlineAuthOk && nativeAuthOk) {
                startServices();
            }
        } else {
            if (nativeAuthOk) {
                startServices();
            }
        }
    }

    private void startServices() {
        Log.logError("TicketAuth", "start awork services");
        // Both results are reset before reporting, so a further tryStartServices call does nothing
        // until native and online success are recorded again.
        resetAuthResults();
        AuthorManager.getInstance().checkAuthorized();
        SettingManager.getInstance().setLoginStatus(true);
        // Requires a callback from an earlier start; this is the only place that reports true to
        // it.
        callback.onResult(true);
    }

    private void resetAuthResults() {
        nativeAuthOk = false;
        onlineAuthOk = false;
    }



    /**
     * twfid登录
     */
    private void startTwfidAuthTask() {
        AppLog.info("TicketAuth", "twfid auth start ...");
        AppLog.wtf("TicketAuth", ResourceStrings.getString(R.string.opt_ticket_start) + "[TW]");
        // 获取认证所需的数据
        String url = PrefsStore.getInstance().getVpnHost();
        String mobileId = DeviceIdManager.getInstance().getAuthorMobileId();
        String twfid = (String) SettingManager.getInstance().getSetting("twfid.twfid", "");
        // 校验获取的数据
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(mobileId) || TextUtils.isEmpty(twfid)) {
            // A missing host, device id or twfid fails through the event bus; twfidAuthRunning
            // stays true until that event resets it.
            notifyAuthResult(TicketEventType.AUTH_FAIL);
            return;
        }
        // 设置初始化参数
        TwfidInitParams initParams = new TwfidInitParams(this);
        // 设置开启认证的参数
        TwfidAuthParams authParams = new TwfidAuthParams(this, twfid, mobileId);
        // 启动认证
        AuthManager.getInstance().initAuthInfo(url, initParams);
        // The listener is registered before startAuth, so that a result reported by AuthManager
        // reaches onAuthSuccess or onAuthFailed.
        AuthManager.getInstance().registerAuthListener(this);
        AuthManager.getInstance().startAuth(AuthType.AUTH_TYPE_TWFID, authParams);
    }

    /**
     * 取消TWFID认证
     */
    private void cancelTwfidAuthTask() {
        AppLog.wtf("TicketAuth", ResourceStrings.getString(R.string.opt_ticket_cancel) + "[TW]");
        AuthManager.getInstance().cancel();
        AuthManager.getInstance().unregisterAuthListener(this);
    }

    /**
     * 发起票据认证
     */
    private void startTicketAuthTask() {
        AppLog.info("TicketAuth", "ticket auth start ...");
        AppLog.wtf("TicketAuth", ResourceStrings.getString(R.string.opt_ticket_start));
        // 获取认证所需的数据
        String url = PrefsStore.getInstance().getVpnHost();
        String mobileId = DeviceIdManager.getInstance().getAuthorMobileId();
        String ticketCode = this.ticketCode;
        String twfid = (String) SettingManager.getInstance().getSetting("twfid.twfid", "");
        // The ticket code is masked in the log, while the host and device id are written in full.
        AppLog.debug("TicketAuth", "url:" + url + ", authorid:" + mobileId + ", ticketCode:xxxx ");
        // 校验获取的数据
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(mobileId) || TextUtils.isEmpty(ticketCode)) {
            notifyAuthResult(TicketEventType.AUTH_FAIL);
            return;
        }
        // 设置初始化参数
        TicketInitParams initParams = new TicketInitParams(this);
        // 设置开启认证的参数
        TicketAuthParams authParams = new TicketAuthParams(this, ticketCode, mobileId, twfid);
        // 启动认证
        AuthManager.getInstance().initAuthInfo(url, initParams);
        AuthManager.getInstance().registerAuthListener(this);
        AuthManager.getInstance().startAuth(AuthType.AUTH_TYPE_TICKET, authParams);
    }

    /**
     * 取消票据认证
     */
    private void cancelTicketAuthTask() {
        AppLog.wtf("TicketAuth", ResourceStrings.getString(R.string.opt_ticket_cancel));
        AuthManager.getInstance().cancel();
        AuthManager.getInstance().unregisterAuthListener(this);
    }

    @Override
    public void onAuthSuccess(AuthType type, AuthManager.AuthResult result) {
        // Outcomes of other auth types are ignored here, so only ticket and TWFID logins change
        // session state.
        if (AuthType.AUTH_TYPE_TICKET != type && AuthType.AUTH_TYPE_TWFID != type) {
            Log.logDebug("TicketAuth", "is not ticket auth");
            return;
        }
        Log.logErrorFormat("TicketAuth", "Ticket auth result:%s", result.toString());
        AppLog.wtf("TicketAuth", ResourceStrings.getString(R.string.opt_ticket_result_success));
        // Both ticket and TWFID success store the returned twfid in the session and mark the login
        // type as ticket.
        vpnService.updateTwfid(result.twfid);
        vpnService.setLoginType(LoginType.LOGIN_TYPE_TICKET);

        // A TWFID login skips the resource, version, config and password policy checks and
        // succeeds at once.
        if (AuthType.AUTH_TYPE_TWFID == type) {
            AppLog.info("TicketAuth", "Twfid auth Success.");
            // 通知认证结果
            notifyAuthResult(TicketEventType.AUTH_SUCCESS);
        } else {
            AppLog.info("TicketAuth", "Ticket auth Success.");
            // 检查是否需要更新资源版本号
            if (isResTimeChanged(result.time)) {
                resTime = result.time;
                rdbUpdatePending = true;
            }

            // 检查版本是否需要更新
            if (isVersionUpdateNeeded(result.aWorkStdVer)) {
                // The checks run in the order version, config, password policy. Because of the
                // else-if chain, isLocalConfigChanged, which records pending config and posts an
                // event, runs only when no update is required.
                notifyAuthResult(TicketEventType.VERSION_UPDATE);
            } else if (isLocalConfigChanged(result.ticketEnable, result.ticketType,
                    ticketEnabledState.ordinal(), ticketAuthType.ordinal())) {
                // 票据配置已变更
                configUpdated = true;
                // configUpdated keeps saveAndApplyConfig from reloading the config after this
                // CONFIG_CHANGED result.
                notifyAuthResult(TicketEventType.CONFIG_CHANGED);
            } else {
                // Any positive mask starts a password policy request before success is posted;
                // zero or a negative mask skips it.
                boolean needUpdate = (result.pwdPolicyMask > 0 );
                Log.logInfo("TicketAuth", "检查密码策略是否变更:" + needUpdate);
                if(needUpdate){
                    Log.logError("TicketAuth", "Password policy is " + result.pwdPolicyMask);
                    AuthPresenter authPresenter = new AuthPresenter(context, true);
                    authPresenter.requestPasswordPolicy();
                }
                // 通知认证结果
                notifyAuthResult(TicketEventType.AUTH_SUCCESS);
            }
        }
    }

    @Override
    public void onShouldNextAuth(AuthType current, AuthType next) {

    }

    @Override
    public void onAuthFailed(AuthType type, int code, String message) {
        // Unlike onAuthSuccess, there is no type filter here: a failure of any type is logged and
        // then posted as AUTH_FAIL.
        AppLog.infof("TicketAuth", "Ticket auth[%s] failed. code:%d, notes:%s" ,type.name(), code, message);
        switch (type) {
            case AUTH_TYPE_TICKET:
                // Ticket and TWFID codes are given their text by TicketErrorCode and TwfidResult
                // respectively before logging.
                AppLog.wtf("TicketAuth",
                        String.format(Locale.getDefault(), "%s%d(%s)",
                                ResourceStrings.getString(R.string.opt_ticket_result_failed), code,TicketErrorCode.messageOf(code)));
                break;
            case AUTH_TYPE_TWFID:
                AppLog.wtf("TicketAuth",
                        String.format(Locale.getDefault(), "%s%d(%s)",
                                ResourceStrings.getString(R.string.opt_ticket_result_failed), code, TwfidResult.messageOf(code)));
                break;
            default:
                break;
        }
        // 通知认证结果
        notifyAuthResult(TicketEventType.AUTH_FAIL);
    }

    /**
     * 检查资源是否需要更新
     *
     * @param resTime 服务端rdb资源版本号
     * @return 是否需要更新版本
     */
    private boolean isResTimeChanged(String resTime) {
        // TextUtils.equals treats two nulls as equal, so a null stored value against a null server
        // value counts as unchanged, while null against any string counts as changed.
        boolean ret = true;
        String localResTime = PrefsStore.getInstance().getResTimestamp();
        Log.logDebugFormat("TicketAuth", "Current Res Time:%s", localResTime);
        if (TextUtils.equals(localResTime, resTime)) {
            ret = false;
        }
        Log.logInfo("TicketAuth", "检查资源是否更新:" + ret);
        return ret;
    }

    /**
     * 保存票据配置
     *
     * @param enabled 票据开关
     * @param type    票据类型
     */
    private void saveTicketConfig(int enabled, int type) {
        // -1 marks an unset value; if either value is -1 nothing is written, so a half-known
        // config is never stored.
        if (type == -1 || enabled == -1) {
            return;
        }
        SystemConfiguration sysConfig = SystemConfiguration.getInstance();
        sysConfig.putTicketValue("TicketEnable", Integer.toString(enabled));
        sysConfig.putTicketValue("TicketLoginType", Integer.toString(type));
    }

    /**
     * 检查本地票据配置是否改变
     *
     * @param newEnabled 票据开关
     * @param newType    票据类型
     * @param curEnabled 当前票据开关
     * @param curType    当前票据类型
     * @return true 票据配置已变更且新认证方式尚未配置， false 其它情况
     */
    private boolean isLocalConfigChanged(int newEnabled, int newType, int curEnabled, int curType) {
        Log.logInfoFormat("TicketAuth", "检查本地配置是否变更: enable(%d-%d), config(%d-%d)",
                curEnabled, newEnabled, curType, newType);
        // No change is reported when the server sent -1 for either value, or when both values
        // match the current ones, for example switch 1 and mode 2 on both sides.
        if (-1 == newEnabled || -1 == newType || (curEnabled == newEnabled && curType == newType)) {
            return false;
        }
        Log.logError("TicketAuth", "Ticket config has changed.");
        // Even when false is returned below, the new values are now pending and
        // TICKET_CONFIG_CHANGED has been posted.
        pendingEnable = newEnabled;
        pendingConfig = newType;
        configPending = true;

        vpnService.getEventBus().post(new AuthResultEvent(AuthEventType.TICKET_CONFIG_CHANGED));

        // 新认证方式尚未配置则返回true
        if (TicketAuthMode.TICKET_AUTH_GESTURE.ordinal() == newType) {
            // For gesture mode, true means the user has no gesture set yet.
            return !isGestureConfigured();
        }

        if (TicketAuthMode.TICKET_AUTH_FIGURE.ordinal() == newType) {
            // For touch ID mode, true means no fingerprint is set yet.
            return !isTouchIdConfigured();
        }

        if (TicketAuthMode.TICKET_AUTH_BOTH.ordinal() == newType) {
            // For the combined mode, the result is true only when neither gesture nor touch ID is
            // set; either one counts as configured.
            return !(isGestureConfigured() || isTouchIdConfigured());
        }

        // Any other new mode, such as TICKET_AUTH_INVALID, reports no change even though the
        // config is still pending.
        return false;
    }

    /**
     * 检查版本是否需要更新
     *
     * @param newVer 待比较的版本号
     * @return true 版本需要更新， false 版本不需要更新
     */
    private boolean isVersionUpdateNeeded(String newVer) {
        boolean ret = false;
        // The same version literal is sent to the server by TicketInitParams and TwfidInitParams.
        String currentVer = "7.6.3.4";
        Log.logError("TicketAuth", String.format(Locale.getDefault(), "Current version:%s , now StdVer:%s", currentVer, newVer));
        // A comparison is made only for a non-empty server version on a build where
        // EMMUtils.isByodVersion is true; otherwise no update is needed.
        if (!TextUtils.isEmpty(newVer) && EMMUtils.isByodVersion()) {
            VersionResult versionResult = UpdateManager.getInstance().compareVersion(currentVer, "7.2.0.0", newVer);
            Log.logError("TicketAuth", "Version compare result:" + versionResult.name());
            Log.logInfo("TicketAuth", "检查版本是否需要更新:" + versionResult.name());
            // Only VERSION_MUST_UPDATE forces an update; any other comparison result returns
            // false.
            ret = (VersionResult.VERSION_MUST_UPDATE == versionResult);
        }
        return ret;
    }

}
