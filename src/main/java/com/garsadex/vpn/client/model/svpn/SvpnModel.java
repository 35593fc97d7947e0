/*
 * Tracks one VPN login session and turns its changes into events on a shared EventBus: the login,
 * config-init and logout progress, the tunnel status and the VPN permission state. A login calls
 * onVpnLogin, which registers a time-query monitor and runs the config-init auth task with this
 * object as its callback. onStart, onResult and onCancel then move taskState. A successful init of
 * a logged-in session calls onSessionStarted, which starts and binds the time-query service,
 * checks the password strategy and starts the tunnel when one is needed. Logout runs the logout
 * auth task once, and its result clears cookies, settings and the stored login status. Tunnel
 * status arrives through the VpnEventListener callbacks and is passed on to local listeners.
 */
package com.garsadex.vpn.client.model.svpn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.text.TextUtils;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.awork.AWorkEvent;
import com.garsadex.vpn.client.awork.AWorkEventBus;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.event.UnlockEvent;
import com.garsadex.vpn.client.event.session.SessionFlagEvent;
import com.garsadex.vpn.client.event.svpn.DefaultStateEvent;
import com.garsadex.vpn.client.event.svpn.EmptyEvent;
import com.garsadex.vpn.client.event.svpn.IntCodeEvent;
import com.garsadex.vpn.client.event.svpn.SvpnAccountEvent;
import com.garsadex.vpn.client.event.svpn.SvpnConfigEvent;
import com.garsadex.vpn.client.event.svpn.SvpnInfoEvent;
import com.garsadex.vpn.client.event.svpn.SvpnModeEvent;
import com.garsadex.vpn.client.event.svpn.SvpnStatusEvent;
import com.garsadex.vpn.client.model.LoginType;
import com.garsadex.vpn.client.model.PermissionRequestState;
import com.garsadex.vpn.client.model.TaskState;
import com.garsadex.vpn.client.notification.SvpnNotificationManager;
import com.garsadex.vpn.client.phone.WelcomeActivity;
import com.garsadex.vpn.client.phone.WelcomeActivity_BYOD;
import com.garsadex.vpn.client.phone.setting.AppSettingManager;
import com.garsadex.vpn.client.service.appstore.AppServiceHub;
import com.garsadex.vpn.client.service.auth.task.AuthCallback;
import com.garsadex.vpn.client.service.auth.task.AuthTaskManager;
import com.garsadex.vpn.client.service.auth.task.AuthOptions;
import com.garsadex.vpn.client.service.auth.task.AuthParam;
import com.garsadex.vpn.client.service.auth.task.AuthTaskType;
import com.garsadex.vpn.client.service.cache.PrefsStore;
import com.garsadex.vpn.client.service.connection.WebResourceVisitor;
import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.manager.OnLineManager;
import com.garsadex.vpn.client.service.manager.OnLineState;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.setting.ResourceManager;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.ticket.TicketAuthManager;
import com.garsadex.vpn.client.service.timeqry.TimeQryService;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.ResourceStrings;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.network.HttpConnect;
import com.garsadex.vpn.l3vpn.service.NetType;
import com.garsadex.vpn.l3vpn.service.TunnelService;
import com.garsadex.vpn.l3vpn.service.VpnEventListener;
import com.garsadex.vpn.l3vpn.service.VpnServiceManager;
import com.garsadex.vpn.l3vpn.service.VpnStatus;
import com.garsadex.vpn.l3vpn.service.networkInfo.NetInfoRecorder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Serves both as the callback of the auth tasks it starts and as a listener of the tunnel service
 * manager, so both kinds of progress update the fields of this one object. Only logout is
 * synchronized, and the listener set has its own lock; the other fields are plain state.
 */
public class SvpnModel extends AuthCallback implements VpnEventListener {
  private static final String TAG = "SvpnModel";

  /**
   * Holds the application context, set in the constructor, which is used for broadcasts, starting
   * and binding services, and preferences.
   */
  private Context context;

  private VpnServiceManager vpnServiceManager;

  /**
   * The bus is injected by the constructor. The model registers itself on it for
   * onEventMainThread(UnlockEvent) and posts its state changes on it.
   */
  private EventBus eventBus;
  // Android TimeQryService
  TimeQryService timeQryService = null;

  // Android TimeQry Service的连接
  private ServiceConnection timeQryConnection = null;

  /**
   * TimeQuery事件监听
   */
  private TimeQueryMonitor timeQueryMonitor = null;

  /**
   * 初始化VPN配置的步骤状态
   */
  private SvpnState taskState = new SvpnState();

  // VPN连接执行的返回码
  private int resultCode = -1;

  // 注销的步骤状态
  private LogoutState logoutState = new LogoutState();

  // 连接标识状态
  private LoginState connectState = LoginState.NONE;

  // MDM标识状态
  private MdmStateHolder mdmState = new MdmStateHolder();

  // 执行Config配置标识
  private boolean configLoaded = false;

  // Vpn权限收回标识
  private boolean permissionRevoked = false;

  // 连接Activity存活标识
  private boolean connectActivityAlive = false;

  /**
   * 认证成功的方式，默认是初始化会话<br/>
   * 用于判断是否需要检查VPN运行模式的改变
   */
  private LoginType loginType = LoginType.LOGIN_TYPE_INITIAL;

  // VPN权限申请状态
  private PermissionRequestState permissionRequestState = PermissionRequestState.NONE;

  // VPN启动状态
  private VpnStatus vpnStatus = VpnStatus.VPN_STATUS_NONE;

  // VPN启动状态的监听者
  private Set<com.garsadex.vpn.client.model.svpn.VpnEventListener> listeners = new HashSet<com.garsadex.vpn.client.model.svpn.VpnEventListener>();

  /**
   * 构造模型
   *
   * @param context Android上下文
   */
  public SvpnModel(Context context, EventBus eventBus) {
    // getApplicationContext keeps the model from holding a reference to the caller's Activity.
    this.context = context.getApplicationContext();
    this.vpnServiceManager = VpnServiceManager.getInstance();

    this.eventBus = eventBus;
    // The isRegistered check stops a second registration of the same object, which greenrobot
    // EventBus rejects with an exception.
    if (!this.eventBus.isRegistered(this)) {
      this.eventBus.register(this);
    }

    // Registers this model for the onEvent and onClosed tunnel callbacks, together with two
    // singletons that also receive them.
    vpnServiceManager.registerListener(this);
    vpnServiceManager.registerListener(AppSettingManager.getInstance());
    vpnServiceManager.registerListener(NetInfoRecorder.getInstance());
  }

  /**
   * Vpn启动状态
   *
   * @return {@link VpnStatus}
   */
  public VpnStatus getVpnStatus() {
    return vpnStatus;
  }

  /**
   * 更新Vpn启动状态
   *
   * @param vpnStatus
   *          VPN启动状态
   */
  public void setVpnStatus(VpnStatus vpnStatus) {
    // A null status is only logged, so the stored status, the notification and the listeners keep
    // the last non-null value.
    if (vpnStatus != null) {
      Log.logAssert(TAG, ResourceStrings.getString(R.string.opt_l3vpn_update_status) + vpnStatus.name());
      this.vpnStatus = vpnStatus;
      // The field is set before the notification and the listeners run, so a listener that calls
      // getVpnStatus sees the new value.
      SvpnNotificationManager.getInstance().onVpnStatusChanged(vpnStatus);

      // Listeners are called synchronously over a copy of the HashSet taken under its lock, so
      // listeners may be added or removed meanwhile.
      Set<com.garsadex.vpn.client.model.svpn.VpnEventListener> snapshot;
      synchronized (listeners) {
        snapshot = new HashSet<com.garsadex.vpn.client.model.svpn.VpnEventListener>(listeners);
      }
      // Each listener runs on the caller's thread, one after another. If a listener throws, the
      // listeners after it are not called.
      for (com.garsadex.vpn.client.model.svpn.VpnEventListener listener : snapshot) {
        listener.onEvent(vpnStatus);
      }
    } else {
      Log.logDebug(TAG, "update vpn status fail.");
    }
  }

  /**
   * 注册VPN事件监听
   *
   * @param listener {@link com.garsadex.vpn.client.model.svpn.VpnEventListener}
   * @return 添加成功返回true, 已经存在返回false.
   */
  public boolean addListener(com.garsadex.vpn.client.model.svpn.VpnEventListener listener) {
    synchronized (listeners) {
      // A null listener is refused without touching the set. For a listener already present,
      // HashSet.add returns false, so each listener is notified at most once per status change.
      return listener != null && listeners.add(listener);
    }
  }

  /**
   * 取消监听
   *
   * @param listener {@link com.garsadex.vpn.client.model.svpn.VpnEventListener}
   * @return 删除成功返回true
   */
  public boolean removeListener(com.garsadex.vpn.client.model.svpn.VpnEventListener listener) {
    synchronized (listeners) {
      // Returns false for null or for a listener that is not in the set.
      return listener != null && listeners.remove(listener);
    }
  }

  public EventBus getEventBus() {
    return eventBus;
  }

  /**
   * 获取SVPN连接状态
   *
   * @return {@link LoginState}
   */
  public LoginState getConnectState() {
    return this.connectState;
  }

  public void setConnectActivityAlive(boolean connectActivityAlive) {
    this.connectActivityAlive = connectActivityAlive;
  }

  public boolean isConnectActivityAlive() {
    return connectActivityAlive;
  }

  /**
   * 设置Svpn的连接状态
   *
   * @param state {@link LoginState}
   */
  public void setConnectState(LoginState state) {
    Log.logError(TAG, "updateConnectState from " + this.connectState + " -> " + state);
    LoginState tmp = this.connectState;
    this.connectState = state;
    // The account event is posted only on a real change. Setting LOGGED_IN twice posts one
    // SvpnAccountEvent, although the field is assigned both times.
    if (tmp != state) {
      this.eventBus.post(new SvpnAccountEvent(state));
    }
  }

  /**
   * 判断当前的登陆状态是否为已经登录
   *
   * @return 如果已经登录则返回true.
   */
  public boolean isLoggedIn() {
    return (LoginState.LOGGED_IN == getConnectState());
  }

  /**
   * 判断当前是否已经注销
   *
   * @return 如果已经注销则返回true，否则返回false.
   */
  public boolean isLoggedOut() {
    return (LoginState.LOGGED_OUT == getConnectState());
  }

  /**
   * 判断当前网络是否处于隔离模式
   *
   * @return 隔离则返回true，否则返回false
   */
  public boolean isNetTypeIsolation() {
    // Isolation mode decides the tunnel's NetType in startVpnService and updateVpnServiceState,
    // and it also makes isL3vpnNeeded true.
    return SystemConfiguration.getInstance().isNetworkForbidIntranet();
  }

  // 是否已获得VPN权限
  public boolean isVpnPermissionGranted(Context context) {
    // A null result from TunnelService.prepare is read as granted. A non-null result is the
    // consent Intent that requestVpnPermission launches.
    return TunnelService.prepare(context) == null;
  }

  /**
   * 设置认证成功时的方式
   *
   * @param loginType {@link LoginType}
   */
  public void setLoginType(LoginType loginType) {
    // loginType must not be null: name() is called before the assignment, so a null value throws
    // NullPointerException.
    Log.logError(TAG, "set loginType:" + loginType.name());
    this.loginType = loginType;
  }

  /**
   * 启动VPN服务
   *
   * @param context 上下文环境
   */
  public boolean startVpnService(Context context) {
    // Both initial values are overwritten in their branches. For example, a session that is not
    // isolated and is offline gives NET_TYPE_VPN with LOGIN_STATE_OFFLINE.
    NetType netType = NetType.LAUNCH_TYPE_LAST;
    if (isNetTypeIsolation()) {
      netType = NetType.NET_TYPE_ISOLATION;
    } else {
      netType = NetType.NET_TYPE_VPN;
    }

    com.garsadex.vpn.l3vpn.service.LoginState loginState = com.garsadex.vpn.l3vpn.service.LoginState.LOGIN_STATE_ONLINE;
    if (OnLineManager.getInstance().isOnline()) {
      loginState = com.garsadex.vpn.l3vpn.service.LoginState.LOGIN_STATE_ONLINE;
    } else {
      loginState = com.garsadex.vpn.l3vpn.service.LoginState.LOGIN_STATE_OFFLINE;
    }
    // Throws IllegalStateException through startTunnelService when permission is missing, so
    // callers check isVpnPermissionGranted first, as handleVpnService does.
    return startTunnelService(context, netType, loginState);
  }

  private boolean startTunnelService(Context context, NetType netType, com.garsadex.vpn.l3vpn.service.LoginState loginState) {
    // Never returns false: the method either starts the service or throws.
    if (TunnelService.prepare(context) == null) {

      switch (loginState) {
        case LOGIN_STATE_ONLINE:
          Log.logInfo(TAG, "[VPN]服务开始启动[在线模式]");
          break;
        case LOGIN_STATE_OFFLINE:
          Log.logInfo(TAG, "[VPN]服务开始启动[离线模式]");
          break;
        default:
          break;
      }

      Intent intent = new Intent(context, TunnelService.class);
      // The net type and the login state are passed as their integer values under these two extra
      // keys. Calling startService again on a running service delivers this Intent anew, which is
      // how updateVpnServiceState passes a new login state.
      intent.putExtra("vpnservice.launch.nettype", netType.getValue());
      intent.putExtra("vpnservice.launch.loginstate", loginState.getValue());
      context.startService(intent);
    } else {
      throw new IllegalStateException("vpnservice permission is not enable, please request permission.");
    }
    return true;
  }

  public boolean updateVpnServiceState(com.garsadex.vpn.l3vpn.service.LoginState loginState) {
    // Returns false without touching the tunnel when none is needed or when permission is missing,
    // so this path never reaches the exception in startTunnelService.
    if (!isL3vpnNeeded()) {
      Log.logError(TAG, "not need update l3vpn service, so noting to do.");
      return false;
    }

    if (!isVpnPermissionGranted(SFApplication.getContext())) {
      Log.logError(TAG, "Vpn permission is disable, so noting to do.");
      return false;
    }

    Log.logError(TAG, "update vpn service state:" + loginState.name());
    // Unlike startVpnService, the login state here comes from the caller, not from OnLineManager.
    if (isNetTypeIsolation()) {
      startTunnelService(SFApplication.getContext(), NetType.NET_TYPE_ISOLATION, loginState);
    } else {
      startTunnelService(SFApplication.getContext(), NetType.NET_TYPE_VPN, loginState);
    }
    return true;
  }

  public boolean requestVpnPermission(Activity activity, int requestCode) {
    // Returns false when no consent is needed. Otherwise the caller's onActivityResult receives
    // the user's answer under requestCode.
    Intent intent = TunnelService.prepare(activity);
    if (intent == null) {
      Log.logDebug(TAG, "request vpn permisson failed, already have permission.");
      return false;
    } else {
      activity.startActivityForResult(intent, requestCode);
      return true;
    }
  }

  public boolean isL3vpnEnabled() {
    // Reads the EMM preference and falls back to false when the key is absent.
    return EMMPrefs.getBoolean2(context, "key.boolean.L3VPN_ENABLE", false);
  }

  /**
   * The flag only ever turns on. Nothing in this class clears it, including logout.
   */
  public void setConfigLoaded() {
    this.configLoaded = true;
  }

  public boolean isConfigLoaded() {
    return configLoaded;
  }

  public VpnServiceManager getVpnServiceManager() {
    return vpnServiceManager;
  }

  /**
   * 用户输入完密码后调用，发起VPN登录后的配置初始化
   *
   * @return 初始化VPN配置的任务
   */
  public Object loginVpn() {
    return onVpnLogin(false);
  }

  /**
   * 注册TimeQuery监听，并发起初始化VPN配置的任务
   *
   * @param redirect 初始化配置的参数
   * @return 初始化VPN配置的任务，任务已启动时返回null
   */
  public Object onVpnLogin(boolean redirect) {
    Log.logError(TAG, "On vpn login");
    // The monitor is registered before the task starts. registerTimeQueryMonitor does nothing when
    // a monitor exists, so repeated logins keep a single monitor.
    registerTimeQueryMonitor();
    return initVpnConfigTask(redirect);
  }

  /**
   * 将服务配置信息写入到配置文件中
   */
  public void applyServerConfig() {
    this.taskState.resetTaskState();
    // The cached lists are cast to String. A null or empty list skips loading and leaves the
    // manager's current content as it is, and the log prints 0 for a null list.
    String rclist = (String) PrefsStore.getInstance().getVpnRcList();
    if (!TextUtils.isEmpty(rclist)) {
      ResourceManager.getInstance().load(rclist);
    }

    String applist = (String) PrefsStore.getInstance().getVpnAppList();
    if (!TextUtils.isEmpty(applist)) {
      AppServiceHub.getInstance().getAppList().applyAppListJson(applist);
    }
    Log.logDebug(TAG, "appList is =" + (applist == null ? 0 : applist.length()) + ", rcliststr = " + (rclist == null ? 0 : rclist.length()));
  }

  private void onVpnLogout() {
    Log.logError(TAG, "On vpn logout");
    // Setting LOGGED_OUT first posts the account event and makes later logout calls return early.
    // Only after that are the monitor and the service binding released.
    setConnectState(LoginState.LOGGED_OUT);
    unRegisterTimeQueryMonitor();
    unbindTimeQryService();

    // Sent with no extras, using the same action that broadcastLoginState sends at login.
    Intent intent = new Intent("com.garsadex.action.ACTION_WORK_LOGIN_STATE_CHANGED");
    context.sendBroadcast(intent);
  }

  private Object initVpnConfigTask(boolean redirect) {
    // A running init makes this return null instead of starting a second task. The state becomes
    // TASK_STARTED in onStart and TASK_FINISHED in onResult or onCancel.
    if (this.taskState.taskState == TaskState.TASK_STARTED) {
      Log.logDebug(TAG, "InitVpnConfigTask has been started");
      return null;
    }
    // The shared SvpnState is reset before the task runs, so the fields read by isSessionReady
    // start from their reset values.
    this.taskState.resetTaskState();
    return AuthTaskManager.getInstance()
        .runTask(AuthTaskType.TYPE_INIT_VPN_CONFIG, new AuthOptions(redirect), this);
  }

  /**
   * 获取初始化Vpn配置任务的状态
   *
   * @return 返回当前VPN配置状态
   */
  public SvpnState getTaskState() {
    return this.taskState;
  }

  /**
   * 返回当前执行的返回码
   *
   * @return int
   */
  public int getResultCode() {
    return this.resultCode;
  }

  public void resetResultCode() {
    // -1 means no tunnel result code has been received.
    this.resultCode = -1;
  }

  /**
   * 重置Ticket状态
   */
  public void resetTicketChanged() {
    this.taskState.resetTicketChanged();
  }

  /**
   * 重置VPN运行模式改变状态
   */
  public void resetVpnModeChanged() {
    this.taskState.resetVpnModeChanged();
  }

  public MdmStateHolder getMdmState() {
    return mdmState;
  }

  public void resetMdmState() {
    this.mdmState.reset();
  }

  /**
   * 移除密码的策略<br/>
   * 通知UI状态更改<br/>
   * 处理默认资源
   */
  public void resetPasswordAndNotify() {
    // Clears the strategy, posts the changed state, and then opens the default resources.
    this.taskState.passwordStrategy = PasswordStrategy.NONE;
    postTaskState();
    applyAppPolicy();
  }

  /**
   * 注销VPN连接
   */
  public void logoutL3vpn() {
    if (isL3vpnEnabled() || SettingManager.getInstance().isLogin()) {
      logout(LogoutReason.L3VPN_LOGOUT);
    } else {
      logout(LogoutReason.L3VPN_LOGOUT);
    }
  }

  /**
   * 获取当前的注销状态<br/>
   *
   * @return 返回当前注销状态
   */
  public LogoutState getLogoutState() {
    return this.logoutState;
  }

  /**
   * 注销<br/>
   * 注意，对外是同步，注销一次，其他注销则丢弃
   *
   * @param reason 注销原因
   */
  public synchronized void logout(LogoutReason reason) {
    Log.logError(TAG, "svpn logout..." + reason.name());
    // The ticket config, the online state and the tunnel status are cleared on every call, even
    // when the logout below is skipped as a duplicate.
    TicketAuthManager.getInstance().clearTicketConfig();
    // 设置OnlineState
    OnLineManager.getInstance().setState(OnLineState.OFF_LINE_STATE);
    setVpnStatus(VpnStatus.VPN_STATUS_EXIT);
    // A logout is dropped when the session is already logged out or when a logout is pending or
    // running. TASK_PRE_EXECUTED covers the gap before onStart marks TASK_STARTED, and
    // synchronized makes two concurrent callers start only one task.
    if ((LoginState.LOGGED_OUT == getConnectState() || (logoutState.taskState == TaskState.TASK_PRE_EXECUTED) || (logoutState.taskState == TaskState.TASK_STARTED))) {
      Log.logDebug(TAG, "SvpnModel has logouted or LogoutTask has been started");
    } else {
      logoutState.taskState = TaskState.TASK_PRE_EXECUTED;

      // 发送停止时间查询 Action
      Log.logInfo(TAG, "执行注销." + reason.name());

      // A service still bound through timeQryConnection keeps running after stopService until
      // onVpnLogout unbinds it.
      stopTimeQueryTask();

      Intent intent = new Intent("com.garsadex.vpn.client.awork.action.ACTION_TIMEQRY");
      // setPackage limits the action Intent to this app, which Android requires for service
      // Intents.
      intent.setPackage(context.getPackageName());
      context.stopService(intent);

      // The reason is stored in logoutState before the task runs, so it is part of the state that
      // postLogoutState sends.
      logoutState.logoutReason = reason;

      AuthTaskManager.getInstance().runTask(AuthTaskType.TYPE_LOGOUT, this);
      // Resets the login type, so the next init result skips the launch-mode check unless
      // setLoginType sets TICKET again.
      setLoginType(LoginType.LOGIN_TYPE_INITIAL);
    }
  }

  private void bindTimeQryService() {
    // With a connection already present, the service is not bound again; stopTimeQryTask is called
    // on it instead.
    if (timeQryConnection != null) {
      stopTimeQryTask();
      return;
    }

    // The connection is stored in the field before bindService runs. BIND_AUTO_CREATE creates the
    // service if startTimeQryService has not done so.
    timeQryConnection = new TimeQryServiceConnection(this);

    Intent ii = new Intent("com.garsadex.vpn.client.awork.action.ACTION_TIMEQRY");
    ii.setPackage(context.getPackageName());
    if (!context.bindService(ii, timeQryConnection, Context.BIND_AUTO_CREATE)) {
      Log.logDebug(TAG, "fail to bind Service");
    }
  }

  private void unbindTimeQryService() {
    if (timeQryConnection != null) {
      // Nulling the field lets a later bindTimeQryService bind again.
      context.unbindService(timeQryConnection);
      timeQryConnection = null;
    }
  }

  private void registerTimeQueryMonitor() {
    Log.logDebug(TAG, "registerTimeQueryMonitor");
    // At most one monitor is registered on the bus. unRegisterTimeQueryMonitor nulls the field, so
    // the next login creates a new monitor.
    if (timeQueryMonitor == null) {
      timeQueryMonitor = new TimeQueryMonitor(this);
      eventBus.register(timeQueryMonitor);
    }
  }

  private void unRegisterTimeQueryMonitor() {
    Log.logDebug(TAG, "unRegisterTimeQueryMonitor");
    if (timeQueryMonitor != null) {
      eventBus.unregister(timeQueryMonitor);
      timeQueryMonitor = null;
    }
  }

  public TimeQryService getTimeQryService() {
    return this.timeQryService;
  }

  public boolean isSessionReady() {
    // A logged-out session is never ready, whatever else holds.
    if (LoginState.LOGGED_OUT == getConnectState()) {
      return false;
    }

    boolean result = true;
    Log.logError(TAG, "isNeedVpnService=" + isL3vpnNeeded() + ", enabled=" + isVpnPermissionGranted(context));
    // When the tunnel is needed but permission is missing, the session is not ready.
    if (isL3vpnNeeded() && (!isVpnPermissionGranted(context))) {
      return false;
    }

    Log.logError(TAG, "ConnectActivity is alive:" + isConnectActivityAlive());
    // While the connect screen is alive, the session counts as not ready.
    if (isConnectActivityAlive()) {
      return false;
    }
    Log.logError(TAG, "isVpnLoggedIn=" + isLoggedIn() + ", taskState=" + taskState);
    // A logged-in session counts as ready while the init has not finished. After it finishes, the
    // session is ready only on INIT_SUCCESS with no ticket change and no password strategy.
    // Example: LOGGED_IN, TASK_FINISHED, INIT_SUCCESS, ticketChanged false and strategy NONE give
    // true; the same with PASSWORD_WILL_EXPIRE gives false.
    if (isLoggedIn()) {
      if (TaskState.TASK_FINISHED != this.taskState.taskState) {
        result &= true;
      } else {
        if (InitState.INIT_SUCCESS == this.taskState.initState) {
          if (this.taskState.ticketChanged || PasswordStrategy.NONE != this.taskState.passwordStrategy) {
            result &= false;
          }
        } else {
          result &= false;
        }
      }
    } else {
      result &= false;
    }
    return result;
  }

  public boolean isTicketValid() {
    return TicketAuthManager.getInstance().isTicketEnabled();
  }

  /**
   *  保存最新twfid
   *
   * @hide
   */
  public void updateTwfid(String newTwfid) {
    // The host comes from the global settings and is cast to String. Both cookie names receive the
    // same new value.
    String host = (String) SettingManager.getInstance().getGlobal("global_host");
    HttpConnect httpConnect = new HttpConnect();
    httpConnect.setCookie(host, "TWFID", newTwfid);
    httpConnect.setCookie(host, "MOBILETWFID", newTwfid);

    SettingManager sm = SettingManager.getInstance();
    sm.putSetting("twfid.twfid", newTwfid);
    // The id is stored and persisted before the session-changed event is sent, so receivers of
    // that event read the new id.
    sm.saveTwfid();
    Log.logError(TAG, "update new twfid success");

    AWorkEventBus.getInstance().sendEvent(AWorkEvent.EVENT_SESSION_CHANGED);
  }

  private void startTimeQryService() {
    // The service is started as well as bound, so it keeps running apart from the binding until
    // logout stops it.
    Intent intent = new Intent("com.garsadex.vpn.client.awork.action.ACTION_TIMEQRY");
    intent.setPackage(context.getPackageName());
    context.startService(intent);
  }

  private void handlePasswordStrategy() {
    // When no strategy applies, the strategy is cleared and the default resources are opened. When
    // one applies, checkPasswordStrategy has already posted it, and opening the resources waits
    // for resetPasswordAndNotify.
    if (!checkPasswordStrategy()) {
      resetPasswordAndNotify();
    }
  }

  public boolean checkPasswordStrategy() {
    boolean isNeed = false;

    SettingManager settingManager = SettingManager.getInstance();
    Object needShowPswStrategy = settingManager.getGlobal("need_show_psw_strategy",
        Integer.valueOf(0));
    // The setting defaults to Integer 0. equals(1) compares against a boxed Integer, so only an
    // Integer value of 1 matches.
    if (needShowPswStrategy.equals(1)) {
      // The value is cast to Integer. The 4 bit selects the warning: 5 & 4 = 4 gives
      // PASSWORD_WILL_EXPIRE, while 3 & 4 = 0 gives PASSWORD_MUST_CHANGE.
      int pswStrategyCode = (Integer) settingManager.getGlobal("psw_strategy_code",
          Integer.valueOf(0));
      // 策略码含4时为即将过期提醒，否则必须修改密码
      if ((pswStrategyCode & 4) != 0) {
        this.taskState.passwordStrategy = PasswordStrategy.PASSWORD_WILL_EXPIRE;
        postTaskState();
      } else {
        this.taskState.passwordStrategy = PasswordStrategy.PASSWORD_MUST_CHANGE;
        postTaskState();
      }
      isNeed = true;
    } else if (SystemConfiguration.getInstance().hasPwpRemind()) {
      // Without the server flag, a reminder reported by the system configuration still gives
      // PASSWORD_WILL_EXPIRE.
      this.taskState.passwordStrategy = PasswordStrategy.PASSWORD_WILL_EXPIRE;
      postTaskState();

      isNeed = true;
    }

    // True means a strategy was set and posted.
    return isNeed;
  }

  private void applyAppPolicy() {
    Map<String, Object> rcmap = ResourceManager.getInstance().getDefaultRc();
    // A null default resource map means nothing is opened.
    if (rcmap != null) {
      new WebResourceVisitor().visit(context, rcmap);
    }
  }

  public boolean isL3vpnNeeded() {
    // Any one of isolation mode, the SDDN flag or TCP-only resources makes the tunnel needed. When
    // all three are false, it is skipped.
    boolean needVpnService = isNetTypeIsolation()
        || SystemConfiguration.getInstance().isSddnEnabled()
        || ResourceManager.getInstance().isTcpOnly();
    return needVpnService;
  }

  /*
   * 根据VPN模式，判断是否需要启动L3VPN服务
   */
  public void handleVpnService() {
    Log.logError(TAG, "handle vpn service");

    // Any earlier request state is cleared first, so only the branch below can set REQUEST again.
    setPermissionRequestState(PermissionRequestState.NONE);

    boolean tcpSrvFlag = ResourceManager.getInstance().isTcpOnly();

    if (!isL3vpnNeeded()) {
      Log.logInfo(TAG, "无需启动VPN服务. 是否存在VPN资源:" + tcpSrvFlag);

      Log.logError(TAG, "not need handle l3vpn service, so noting to do.");
      // Sets NONE so listeners learn that no tunnel applies.
      setVpnStatus(VpnStatus.VPN_STATUS_NONE);
      return;
    }

    // This case is only logged; the tunnel still starts when isolation or the SDDN flag requires
    // it.
    if (!tcpSrvFlag) {
      Log.logInfo(TAG, "所属用户未配置L3VPN资源!");
    }

    // Permission is checked first because startVpnService throws without it.
    if (isVpnPermissionGranted(context)) {
      startVpnService(context);
    } else {
      setPermissionRequestState(PermissionRequestState.REQUEST);
      // The EmptyEvent carries no data, so subscribers read the REQUEST state through
      // isPermissionRequested.
      this.eventBus.post(new EmptyEvent());
      Log.logError(TAG, "VPN: post request l3vpn permission.");
    }
  }

  public boolean isPermissionRequested() {
    return (permissionRequestState == PermissionRequestState.REQUEST);
  }

  public boolean isPermissionRequesting() {
    return (permissionRequestState == PermissionRequestState.REQUESTING);
  }

  public void setPermissionRequestState(PermissionRequestState permissionRequestState) {
    this.permissionRequestState = permissionRequestState;
  }

  @Override
  public void onEvent(VpnStatus vpnStatus, int code) {
    // The code is stored and posted before the status, so the IntCodeEvent goes out ahead of the
    // status listeners.
    setResultCode(code);
    setVpnStatus(vpnStatus);
  }

  @Override
  public void onClosed() {
    Log.logError(TAG, "Vpn permission revoke");
    // This key is set to 2 on a revoke and back to 1 after an unlock restarts the tunnel in
    // onEventMainThread.
    EMMPrefs.putInt(context, "key.int.L3VPN_PERMISSION_STATE", 2);
    setVpnStatus(VpnStatus.VPN_STATUS_DISCONNECTED);
    // The status becomes DISCONNECTED before the revoke is handled.
    this.handleVpnRevoke();
  }

  private void handleVpnRevoke() {
    Log.logError(TAG, "Start lock activity");
    // The flag lets the next successful UnlockEvent restart the tunnel. It is set on the logout
    // branch as well.
    permissionRevoked = true;

    // 如果开启了锁屏功能，则弹出验证界面，否则注销
    TicketAuthManager ticketAuthManager = TicketAuthManager.getInstance();
    // With gesture or touch unlock configured, the user verifies again on the welcome screen
    // instead of being logged out.
    if (ticketAuthManager.isGestureConfigured() || ticketAuthManager.isTouchIdConfigured()) {
      // 触发转向隔离验证
      AWorkAppState.getInstance().getActivityLockController().lock();

      Intent intent;
      if (EMMUtils.isByodVersion()) {
        intent = new Intent(context, WelcomeActivity_BYOD.class);
      } else {
        intent = new Intent(context, WelcomeActivity.class);
      }
      // NEW_TASK is needed because the start comes from the application context, not from an
      // Activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);

    } else {
      logout(LogoutReason.VPN_REVOKE_LOGOUT);
    }
  }

  public void onEventMainThread(UnlockEvent event) {
    Log.logError(TAG, "UnLock verify result:" + event.enabled + ", PermissionRevoke:" + permissionRevoked);
    // Only a successful unlock after a revoke restarts the tunnel and clears the flag. Any other
    // unlock leaves the state as it is.
    if (event.enabled && permissionRevoked) {
      handleVpnService();
      EMMPrefs.putInt(context, "key.int.L3VPN_PERMISSION_STATE", 1);
      permissionRevoked = false;
    }
  }

  // 设置VPN连接执行错误代码
  private void setResultCode(int resultCode) {
    this.resultCode = resultCode;
    // resetResultCode sets the field without posting, so only this path sends an IntCodeEvent.
    this.eventBus.post(new IntCodeEvent(resultCode));
  }

  // 通知初始化VPN配置的状态
  private void postTaskState() {
    this.eventBus.post(new SvpnStatusEvent(this.taskState));
  }

  // 通知注销的状态
  private void postLogoutState() {
    this.eventBus.post(new SvpnModeEvent(this.logoutState));
  }

  /**
   * 标记票据已改变
   */
  public void markTaskFinishedOk() {
    // Sets ticketChanged, which makes isSessionReady return false after a successful init until
    // resetTicketChanged clears it.
    this.taskState.ticketChanged = true;
    this.postTaskState();
  }

  public void markLaunchModeChanged() {
    // The flag is posted with the task state and cleared through onVpnModeChanged.
    this.taskState.vpnModeChanged = true;
    this.postTaskState();
  }

  @Override
  public void onStart(AuthTaskType type) {
    super.onStart(type);
    switch (type) {
      case TYPE_INIT_VPN_CONFIG:
        taskState.taskState = TaskState.TASK_STARTED; // 标记任务已启动
        this.postTaskState();
        // A normal login passes true and only posts the flag. An offline login passes false, which
        // also switches OnLineManager to offline.
        setOffLineState(!SettingManager.getInstance().isOfflineLogin());
        break;
      case TYPE_LOGOUT:
        logoutState.taskState = TaskState.TASK_STARTED; // 标记注销已启动
        this.postLogoutState();
        break;
      default:
        break;
    }
  }

  @Override
  public void onResult(AuthTaskType type, AuthParam param) {
    super.onResult(type, param);
    switch (type) {
      case TYPE_INIT_VPN_CONFIG:
        resetInitTaskStatus(); // 重置任务状态
        // The init task reports its InitState; a success of a logged-in session starts it.
        setTaskState(param.getState());

        // When a ticket login changed the launch mode, the net policy is not updated here.
        // Otherwise the manager applies the new policy.
        if (!checkLaunchModeChanged()) {
          vpnServiceManager.onUpdateNetPolicy();
        }
        break;
      case TYPE_LOGOUT:
        resetLogoutTaskStatus(); // 重置注销状态
        // Session data is cleared only when a logout finishes, not when it is cancelled.
        clearSessionData();
        break;
      default:
        break;
    }
  }

  /**
   * 票据认证成功时，判断VPN运行模式是否改变，改变则通知
   *
   * @return 如果VPN运行模式改变，则返回true，否则返回false
   */
  private boolean checkLaunchModeChanged() {
    // Only a ticket login is checked. Logout resets loginType to LOGIN_TYPE_INITIAL.
    if (loginType != LoginType.LOGIN_TYPE_TICKET) {
      Log.logError(TAG, "cur login success type is not ticketauth, don't need to check launchmode change!!");
      return false;
    }

    boolean isChanged = false;

    // VPN运行模式未改变的情况：vpnServiceManager的运行模式与sddn config相同
    if (vpnServiceManager.getLaunchMode() == NetType.NET_TYPE_ISOLATION) {
      // 隔离模式
      if (!isNetTypeIsolation()) {
        // 隔离模式 -> VPN模式
        isChanged = true;
        // Example: a tunnel running in NET_TYPE_ISOLATION while the config no longer forbids the
        // intranet gives true and sets vpnModeChanged. A launch mode other than isolation or VPN
        // always gives false.
        Log.logError(TAG, "VPN launchmode changed!!");
        markLaunchModeChanged();
      }
    } else if (vpnServiceManager.getLaunchMode() == NetType.NET_TYPE_VPN) {
      // VPN模式
      if (isNetTypeIsolation()) {
        // VPN模式 -> 隔离模式
        isChanged = true;
        Log.logError(TAG, "VPN launchmode changed!!");
        markLaunchModeChanged();
      }
    }

    return isChanged;
  }

  // 重置Init的状态
  private void resetInitTaskStatus() {
    Log.logError(TAG, "reset init vpn task status.");
    // TASK_FINISHED lets a new init start. The stored "login" status is what canRestore and
    // isUserLoggedInStored read, and a cancelled init writes it as well.
    this.taskState.taskState = TaskState.TASK_FINISHED;
    EMMPrefs.putString(SFApplication.getContext(), "global_user_login_status",
        "login");

  }

  /*
   * 是否处于登录状态(与session还是否有效无关)
   */
  public boolean isUserLoggedInStored() {
    // The default of a single space never equals "login", so a missing key reads as not logged in.
    String status = EMMPrefs.getString2(SFApplication.getContext(),
        "global_user_login_status", " ");

    if (status.equals("login"))
      return true;

    return false;
  }

  // 重置Logout的状态
  private void resetLogoutTaskStatus() {
    // Writes "logout", which makes canRestore and isUserLoggedInStored return false.
    this.logoutState.taskState = TaskState.TASK_FINISHED;

    EMMPrefs.putString(SFApplication.getContext(), "global_user_login_status",
        "logout");
  }

  @Override
  public void onCancel(AuthTaskType type) {
    super.onCancel(type);
    Log.logDebugFormat(TAG, "Task[%s] cancel.", type.name());
    switch (type) {
      case TYPE_INIT_VPN_CONFIG:
        resetInitTaskStatus(); // 重置任务状态
        break;
      case TYPE_LOGOUT:
        resetLogoutTaskStatus(); // 重置注销状态
        break;
      default:
        break;
    }
  }

  // 设置任务完成时的状态
  private void setTaskState(InitState state) {
    // The init result is stored before the post, so SvpnStatusEvent subscribers see it.
    this.taskState.initState = state;

    // 更新参数配置结果
    this.postTaskState();
    this.eventBus.post(new SvpnConfigEvent(state));

    // MDM策略开启但未注册时通知MDM状态
    if (this.isMdmEnabled()) {
      Log.logDebug(TAG, "Do not register mdm, but enable is switch on.");
      // The MDM branch comes first: while MDM is enabled but not set up, the session is not
      // started here, even on success.
      this.mdmState.mdmState = MdmState.MDM_ENABLE;
      this.eventBus.post(new SvpnInfoEvent(this.mdmState));
    }
    else if (InitState.INIT_SUCCESS == state && (LoginState.LOGGED_IN == getConnectState())) {
      // If the user is not logged in yet, refreshSession starts the session later.
      onSessionStarted();
    }
  }

  private boolean isMdmEnabled() {
    boolean result = false;
    // A missing key gives null, and so false.
    String enable = SystemConfiguration.getInstance().getEmmValue("MdmPolicyEnable");
    if (enable != null) {
      enable = enable.trim();
      Log.logError(TAG, "Mdm Enable:" + enable);
      // True only when the trimmed value is "1" and MdmManager reports its files absent. " 1 "
      // passes after trimming; "0" and "1a" do not.
      if (!MdmManager.checkFilesExist() && TextUtils.equals(enable, "1")) {
        result = true;
      }
    }
    return result;
  }

  public void onSessionStarted() {
    // The logout flag defaults to true, so only a stored false lets the session start.
    // clearSessionData and handleServerLogout set it to true.
    Boolean logoutFlag = (Boolean) SettingManager.getInstance().getSetting("twfid.logout", Boolean.valueOf(true));
    if (!logoutFlag.booleanValue()) { // 防止注销后,进来执行
      // 广播登录状态并切换为在线
      broadcastLoginState();
      // 启动TimeQry 服务
      startTimeQryService();
      // The session steps run in a fixed order: broadcast, time-query start and bind, password
      // check, then the tunnel.
      bindTimeQryService();
      // 密码策略提醒和应用更新列表
      handlePasswordStrategy();
      // 处理vpn服务
      handleVpnService();
    }
  }

  private void broadcastLoginState() {
    Intent intent = new Intent("com.garsadex.action.ACTION_WORK_LOGIN_STATE_CHANGED");
    context.sendBroadcast(intent);
    // The online state is set after the broadcast is sent.
    OnLineManager.getInstance().setState(OnLineState.ON_LINE_STATE);
  }

  // 注销完成后，清理会话内容
  private void clearSessionData() {
    // The logout state is posted first, then cookies and the twfid settings are cleared and saved.
    postLogoutState();
    Log.logDebug(TAG, "clear all http cookies");
    HttpConnect.clearSharedCookies();
    SettingManager sm = SettingManager.getInstance();
    sm.putSetting("twfid.twfid", "");
    sm.putSetting("twfid.last_twfid", "");
    sm.putSetting("twfid.logout", Boolean.TRUE);
    sm.setLoginStatus(false);
    sm.saveTwfid();

    // Turns off static enable flags of three classes, for every user of them in this process.
    SystemConfiguration.enabled = false;
    ResourceManager.sEnabled=false;
    SettingManager.enabled=false;

    // onVpnLogout sets LOGGED_OUT, which makes later logout calls return early.
    onVpnLogout();
    Log.logError(TAG, "logout complete, will go to auth");

    // 默认处理事件
    DefaultStateEvent defEvent = new DefaultStateEvent();
    // The default-state event goes out last, after the login state has changed.
    this.eventBus.post(defEvent);
  }

  public void stopTimeQryTask() {
    // Logs a warning and does nothing while no service is held.
    if (null == timeQryService) {
      Log.logWarn(TAG, "TimeQuery IBinder service is null.");
    } else {
      timeQryService.startQuery();
    }
  }

  public void stopTimeQueryTask() {
    // Logs a warning and does nothing while no service is held.
    if (null == timeQryService) {
      Log.logWarn(TAG, "TimeQuery IBinder service is null.");
    } else {
      timeQryService.stopQuery();
    }
  }

  public void refreshTimeQuery() {
    // Needs a held service: with timeQryService null, this call throws NullPointerException.
    this.timeQryService.requestQuery(true);
  }

  /**
   * 当票据配置了，则切换到离线状态<br/>
   * 否则，走注销流程<br/>
   */
  final void handleServerLogout() {
    TicketAuthManager ticketAuthManager = TicketAuthManager.getInstance();
    // 票据
    if (ticketAuthManager.isTicketEnabled()) {
      // A ticket session only switches offline and keeps its session. Without a ticket, the logout
      // flag is saved before logout runs.
      this.setOffLineState(false);
    } else {
      SettingManager sm = SettingManager.getInstance();
      sm.putSetting("twfid.logout", Boolean.TRUE);
      sm.saveTwfid();
      logout(LogoutReason.SVR_CMD_LOGOUT);
    }
  }

  /**
   * @param state 在线为true，离线为false
   */
  public void setOffLineState(boolean state) {
    // Only false changes OnLineManager; true does not set the state online, which
    // broadcastLoginState does. Both values post a SessionFlagEvent.
    if (!state) {
      OnLineManager.getInstance().changeState(OnLineState.OFF_LINE_STATE);
    }

    this.eventBus.post(new SessionFlagEvent(state));
  }

  /**
   * 对比新旧Twfid是否为同一VPN地址
   *
   * @return 地址相同返回true，否则返回false
   */
  public boolean isSameUser(String newTwfIdBack) {
    SettingManager settingManager = SettingManager.getInstance();
    String curUrl = settingManager.getCurrentHost();   // 当前连接中的VPN地址

    // When the user is not logged in or no host is set, the first history URL is used instead, and
    // an empty history gives null.
    if (!isLoggedIn() || TextUtils.isEmpty(curUrl)) {   // VPN连接断开
      // 取最近的登录历史保存地址
      ArrayList<String> list = settingManager.getHistoryUrls();
      if (!list.isEmpty()) {
        curUrl = list.get(0);
      } else {
        curUrl = null;
      }
    }

    // Both sides go through getUrlWithoutPath before the comparison. TextUtils.equals also returns
    // true when both values are null.
    String newUrl = CommonUtils.getUrlWithoutPath(newTwfIdBack);

    curUrl = CommonUtils.getUrlWithoutPath(curUrl);
    if (TextUtils.equals(newUrl, curUrl)) {   // 如果新旧VPN地址相同，则返回true

      return true;
    } else {  // 如果新旧VPN地址不相同，则返回false
      return false;
    }
  }

  /**
   * A session can be restored only in a fresh process, before any connect state is set, and when
   * the stored login status says the user had logged in.
   */
  public boolean canRestore(Context context) {
    String status = EMMPrefs.getString2(context, "global_user_login_status", " ");
    // Example: a stored "login" with the state LOGGED_OUT gives false.
    return LoginState.NONE == getConnectState() && "login".equals(status);
  }

  /**
   * Only a session with quick (ticket) authentication is resumed without a new login.
   */
  public boolean isRestoreEnabled() {
    return TicketAuthManager.getInstance().isTicketEnabled();
  }

  public boolean hasSavedSession() {
    SettingManager sm = SettingManager.getInstance();
    String twfid = (String) sm.lookupSetting("twfid.twfid");
    Boolean logoutFlag = (Boolean) sm.getSetting("twfid.logout", Boolean.valueOf(true));
    // An empty id, or a logout flag that is missing (default true) or true, means there is no
    // saved session.
    return !TextUtils.isEmpty(twfid) && !logoutFlag.booleanValue();
  }

  public boolean isSessionValid() {
    return SettingManager.getInstance().isLogin();
  }

  /**
   * Marks the saved session as logged in again. The ticket authentication at start then renews it
   * and runs the config init.
   */
  public void restoreSession(Context context) {
    Log.logInfo(TAG, "restore saved session");
    setLoginType(LoginType.LOGIN_TYPE_TICKET);
    // Setting LOGGED_IN posts an SvpnAccountEvent when the state changes. The TICKET login type
    // makes the next init result check the launch mode.
    setConnectState(LoginState.LOGGED_IN);
  }

  /**
   * The VPN config is missing or outdated, so it is loaded again. A pending resource update loads it
   * as a later login, which reloads and announces the change.
   */
  public void handleVpnConfigUnavailable() {
    Log.logInfo(TAG, "vpn config unavailable, init vpn config again");
    // With no resource update pending, redirect is true. With one pending, it is false, the same
    // value that loginVpn passes.
    onVpnLogin(!TicketAuthManager.getInstance().isRdbUpdatePending());
  }

  /**
   * Clears the results of an earlier session before a new authentication starts.
   */
  public void prepareForAuth() {
    // Resets only the code and the flags. taskState itself is reset when the init task starts.
    resetResultCode();
    resetMdmState();
    resetTicketChanged();
    resetVpnModeChanged();
  }

  /**
   * Starts the config init of the new login.
   *
   * @return the init task, or null while one is already running
   */
  public Object getPendingTask() {
    // Same path as loginVpn, so it also registers the time-query monitor.
    return loginVpn();
  }

  /**
   * Called once the login is complete. When the config init has already succeeded, the session
   * starts now, because setTaskState saw the user not yet logged in.
   */
  public void refreshSession() {
    postTaskState();
    // All three conditions must hold. For example, a failed init leaves the session unstarted
    // here.
    if (TaskState.TASK_FINISHED == this.taskState.taskState
        && InitState.INIT_SUCCESS == this.taskState.initState && isLoggedIn()) {
      onSessionStarted();
    }
  }

  /**
   * Rooted devices are refused for a logged-in session.
   */
  public boolean isRootDenied() {
    // True exactly when the connect state is LOGGED_IN.
    return isLoggedIn();
  }

  /**
   * Starts the tunnel once the user granted the VPN permission.
   */
  public void launchVpn(Activity activity) {
    // Throws IllegalStateException through startTunnelService if permission was not granted.
    startVpnService(activity);
  }

  /**
   * The tunnel stopped with an error code. The code is posted again so the UI shows its dialog.
   */
  public void onVpnError() {
    Log.logError(TAG, "vpn error, code:" + resultCode);
    // Posts the stored code again unchanged. If no code was received, it posts -1.
    setResultCode(resultCode);
  }

  public void onPasswordChecked() {
    resetPasswordAndNotify();
  }

  public void onIpErrorConfirmed() {
    // Clears the code to -1 without posting an event.
    resetResultCode();
  }

  public void onTicketConfigChanged() {
    resetTicketChanged();
  }

  public void onVpnModeChanged() {
    resetVpnModeChanged();
  }

  public void onMdmEnabled() {
    resetMdmState();
  }
}
