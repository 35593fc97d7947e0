/*
 * Tracks whether the VPN session is online and reacts to network changes, ticket-auth results and
 * line selection. State changes go through changeState, which records the new state and posts a
 * message so handleStateChange runs afterwards on the main looper. Offline transitions update the
 * VPN service and schedule a ticket or twfid re-auth with a delay that grows with errorCount.
 * Online transitions schedule a follow-up check and start the L3 VPN. A network change resets
 * errorCount, cancels auth on disconnect and starts line selection, whose success may trigger
 * re-auth or a VPN service refresh.
 */
package com.garsadex.vpn.client.service.manager;

import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.awork.AWorkEvent;
import com.garsadex.vpn.client.awork.AWorkEventBus;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.model.LineSelector;
import com.garsadex.vpn.client.model.svpn.SvpnModel;
import com.garsadex.vpn.client.service.line.LineCommand;
import com.garsadex.vpn.client.service.line.LineInfo;
import com.garsadex.vpn.client.service.line.LineSelectCallback;
import com.garsadex.vpn.client.service.mdm.LocalMdmManager;
import com.garsadex.vpn.client.service.netmonitor.NetworkInfoHelper;
import com.garsadex.vpn.client.service.netmonitor.NetworkListener;
import com.garsadex.vpn.client.service.netmonitor.NetworkMonitor;
import com.garsadex.vpn.client.service.logging.AppLog;
import com.garsadex.vpn.client.service.cache.PrefsStore;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.ticket.TicketAuthCallback;
import com.garsadex.vpn.client.service.ticket.TicketAuthManager;
import com.garsadex.vpn.client.service.ticket.TicketAuthType;
import com.garsadex.vpn.client.service.utils.ResourceStrings;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.l3vpn.service.LoginState;
import com.garsadex.vpn.l3vpn.service.VpnServiceManager;

public class OnLineManager implements LineSelectCallback, NetworkListener, TicketAuthCallback {

  private OnLineState state = OnLineState.OFF_LINE_STATE;
  private OnStateListener stateListener = null;
  private TicketAuthManager ticketManager = null;
  private SvpnModel vpnController = null;
  /**
   * Bound to the main looper and holding this manager weakly; codes 1, 2 and 3 lead to the online
   * check, postTicketTask and handleStateChange.
   */
  private final OnLineHandler handler = new OnLineHandler(Looper.getMainLooper(), this);

  OnLineManager() {
  }

  public static final OnLineManager getInstance() {
    return OnLineManagerHolder.instance;
  }

  /**
   * Must run before any other callback here, because ticketManager and vpnController stay null
   * until it does; the network listener is registered last, after both are set.
   */
  public void start() {
    state = OnLineState.OFF_LINE_STATE;
    ticketManager = TicketAuthManager.getInstance();
    vpnController = AWorkAppState.getInstance().getSvpnSession();

    registerNetworkListener();
  }

  private void registerNetworkListener() {
    NetworkMonitor.getInstance().registerNetworkListener(this);
  }

  public boolean isOnline() {
    return OnLineState.ON_LINE_STATE == state;
  }

  /**
   * Sets and logs the state without posting a state-change message, so no listener or VPN handling
   * runs; changeState is the notifying path.
   */
  public void setState(OnLineState state) {
    this.state = state;

    if (this.state == OnLineState.OFF_LINE_STATE) {
      Log.logAssert("OnLineState",
          ResourceStrings.getString(R.string.opt_net_offline));
    } else {
      Log.logAssert("OnLineState",
          ResourceStrings.getString(R.string.opt_net_online));
    }
  }

  @MainThread
  public void changeState(OnLineState state) {
    Log.logInfoFormat("OnLineState", "Current State:%s, change to state:%s", this.state.name(), state.name());
    // Repeating the current state is ignored, so duplicate calls send no message.
    if (this.state != state) {

      if (state == OnLineState.OFF_LINE_STATE) {
        Log.logAssert("OnLineState",
                ResourceStrings.getString(R.string.opt_net_offline));
      } else {
        Log.logAssert("OnLineState",
                ResourceStrings.getString(R.string.opt_net_online));
      }
      Log.logInfo("OnLineState", "State changed, now is:" + state);
      // The field changes before the message is sent, so isOnline already reflects the new state
      // by the time handleStateChange runs.
      this.state = state;
      // 3: state change, handled by handleStateChange
      Message msg = handler.obtainMessage(3, state);
      handler.sendMessage(msg);
    }
  }

  /**
   * Count of offline transitions since the last reset; a network change clears it, and so does an
   * online check in OnLineHandler that finds the state still online.
   */
  int errorCount = 0;

  final void handleStateChange(OnLineState state) {
    if (null != stateListener) {
      stateListener.onStateChanged(state);
    }
    if (OnLineState.OFF_LINE_STATE == state) {
      // offline, do vpn auth2
      errorCount++;

      vpnController.updateVpnServiceState(LoginState.LOGIN_STATE_OFFLINE);
      vpnController.stopTimeQueryTask();

      // Backoff trace: the first and second offline transitions (errorCount 1 and 2) post auth at
      // once, the third to seventh wait 8 s, the eighth and later wait 16 s; nothing is scheduled
      // while the device has no network.
      if(!NetworkInfoHelper.isNetworkConnected(SFApplication.getContext())){
        Log.logInfo("OnLineState","Network is disconnected");
      } else if(errorCount < 3){
        handler.sendEmptyMessage(2);
      } else if(errorCount < 8){
        handler.sendEmptyMessageDelayed(2, 8000L);
      } else{
        handler.sendEmptyMessageDelayed(2, 16000L);
      }
    }

    if (OnLineState.ON_LINE_STATE == state) {
      // online, do l3vpn auth
      if(errorCount < 3){
        handler.sendEmptyMessageDelayed(1, 10 * 1000L);
      } else if(errorCount < 8){
        handler.sendEmptyMessageDelayed(1, 18 * 1000L);
      }else{
        handler.sendEmptyMessageDelayed(1, 26 * 1000L);
      }

      Log.logInfo("OnLineState", "start L3vpn");
      // The VPN is started only when init succeeded and no rdb update is pending; in every other
      // case the config is reported unavailable.
      if (ticketManager.isRdbUpdatePending()) {
        Log.logInfo("OnLineState", "VPN config is invalid");
        vpnController.handleVpnConfigUnavailable();
      } else if (ticketManager.isInitSuccess()) {
        vpnController.handleVpnService();
        vpnController.stopTimeQryTask();
      }else {
        Log.logInfo("OnLineState","Vpn config task is not init");
        vpnController.handleVpnConfigUnavailable();
      }
    }
  }

  @Override
  public void onNetworkChanged(NetworkInfo activeNetworkInfo, boolean isNetworkAvailable) {
    // Any network event clears the backoff, so the next offline transition retries auth at once.
    errorCount = 0;
    LocalMdmManager.getInstance().requestRefresh();
    // Outstanding ticket and twfid auth are cancelled only when the active network reports
    // DISCONNECTED while isNetworkAvailable is true.
    if (NetworkInfo.State.DISCONNECTED == activeNetworkInfo.getState() && isNetworkAvailable) {
      Log.logAssert("OnLineState", ResourceStrings.getString(R.string.opt_monitor_net_disconnect));
      ticketManager.cancelTicketAuth();
      ticketManager.cancelTwfidAuth();
    }

    if (activeNetworkInfo.isConnected()) {
      Log.logAssertFormat("OnLineState", "%s[%s]",
          ResourceStrings.getString(R.string.opt_monitor_net_connected), activeNetworkInfo.getTypeName());
      com.garsadex.vpn.client.model.svpn.LoginState connState = vpnController.getConnectState();
      Log.logInfoFormat("OnLineState", "Network is Connected! State:%s ConnState:%s", state, connState.name());

      if (OnLineState.OFF_LINE_STATE == state && com.garsadex.vpn.client.model.svpn.LoginState.LOGGED_IN == connState) {
        // if network changes and client has authed, post ticket or twfid auth task
        postTicketTask(false);
      }
      // Line selection runs on every connected event, whatever the online state.
      selectLine(LineCommand.NETWORK_CHANGE);
    }
  }

  @Override
  public void onResult(boolean isSuccess) {
    Log.logInfo("OnLineState", "Ticket auth result:" + isSuccess);
    // A failed auth leaves the state untouched, and nothing here schedules a retry.
    if (isSuccess) {
      changeState(OnLineState.ON_LINE_STATE);
    }
  }

  public void selectLine(LineCommand command) {
    final String url = PrefsStore.getInstance().getVpnUrl();
    // With no stored VPN URL there is nothing to select, so the request is only logged.
    if (TextUtils.isEmpty(url)) {
      Log.logError("OnLineState", "input url is null, no need line selection");
    } else {
      LineSelector.getInstance().selectLine(url, command, this, handler);
    }
  }

  /**
   * The check flag decides what happens when the chosen auth is already running: false leaves it
   * alone, true cancels and restarts it. Auth starts only when logged in and twfid.logout is
   * false; a missing setting reads as true, so nothing starts. Ticket auth is used when enabled,
   * twfid auth otherwise.
   */
  void postTicketTask(boolean check) {
    final boolean isLogin = SettingManager.getInstance().isLogin();
    final Boolean logout = (Boolean)SettingManager.getInstance().getSetting("twfid.logout", true);
    Log.logInfo("OnLineState", "Prepare post ticket task, logout:"+ logout + ", isLogin:" + isLogin);
    if (isLogin && !logout) {
        if (ticketManager.isTicketEnabled()) {
          if(!ticketManager.isTicketAuthRunning()){
            ticketManager.startAuth2(TicketAuthType.TICKET_AUTH, this);
          }else if(check){
            ticketManager.cancelTicketAuth();
            ticketManager.startAuth2(TicketAuthType.TICKET_AUTH, this);
          }
        } else {
          if(!ticketManager.isTwfidAuthRunning()){
            ticketManager.startAuth2(TicketAuthType.TWFID_AUTH, this);
          }else if(check){
            ticketManager.cancelTwfidAuth();
            ticketManager.startAuth2(TicketAuthType.TWFID_AUTH, this);
          }
        }

    }
  }

  @Override
  public void onSelectSuccess(LineInfo result) {
    AppLog.wtff("OnLineState", "%s%s[%s]", ResourceStrings.getString(R.string.opt_linear_result_success),
        result.selectedUrl, result.ipUrl);

    // An unchanged line updates nothing and sends no event.
    boolean bc = isLineChanged(result);
    Log.logInfo("OnLineState", "Select Line Success. Line changed:" + bc);
    if (!bc) {
      Log.logAssert("OnLineState", "当前线路未发生变更");
    } else {
      final String url = PrefsStore.getInstance().getVpnUrl();
      LineSelector.getInstance().updateLine(url, result);

      // Offline: force a fresh auth against the new line, restarting any auth already running.
      if (OnLineState.OFF_LINE_STATE == state) {
        postTicketTask(true);
      } else if (OnLineState.ON_LINE_STATE == state) {
        // Online: cycle the VPN service offline and then online; the net policy is refreshed only
        // when the online update returns true.
        vpnController.updateVpnServiceState(LoginState.LOGIN_STATE_OFFLINE);
        if (vpnController.updateVpnServiceState(LoginState.LOGIN_STATE_ONLINE)) {
          VpnServiceManager.getInstance().onUpdateNetPolicy();
        }
        Log.logInfo("OnLineState","restart TimeQry");
        Intent intent = new Intent("com.garsadex.action.ACTION_RESTART_TIMEQRY");
        SFApplication.getContext().sendBroadcast(intent);
      }
      // Sent for every changed line, whichever state applied.
      AWorkEventBus.getInstance().sendEvent(
          AWorkEvent.EVENT_LINE_CHANGED);
    }
  }

  @Override
  public void onSelectFailed(int errorCode) {
    Log.logWarn("OnLineState", "Select Line Failed. Code is " + errorCode);
    AppLog.wtf("OnLineState", ResourceStrings.getString(R.string.opt_linear_result_failed) + errorCode);
  }

  /**
   * Compares the stored global_host_domain with selectedUrl and global_host with ipUrl. Example:
   * either stored value empty gives true; both stored and equal to the result gives false; any
   * mismatch gives true.
   */
  private boolean isLineChanged(LineInfo result) {
    SettingManager sm = SettingManager.getInstance();
    String owner = (String) sm.getGlobal("global_host_domain", "");
    String domain = (String) sm.getGlobal("global_host", "");

    if (TextUtils.isEmpty(owner) || TextUtils.isEmpty(domain)) {
      return true;
    }

    if (!owner.equals(result.selectedUrl)
        || !domain.equals(result.ipUrl)) {
      return true;
    }

    return false;
  }
}
