/*
 * Routes presenter messages onto the handler's looper, where each what value triggers one
 * AuthPresenter step. The steps are MDM registration, cancel, logout bookkeeping, the local auth
 * check, login success, denied authorization and line-selection failure. Other what values are
 * logged and then ignored.
 */
package com.garsadex.vpn.client.service.auth.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garsadex.vpn.client.awork.AWorkEvent;
import com.garsadex.vpn.client.awork.AWorkEventBus;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.model.LoginType;
import com.garsadex.vpn.client.model.svpn.LoginState;
import com.garsadex.vpn.client.phone.setting.utils.ToastUtils;
import com.garsadex.vpn.client.service.auth.Authentication;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.ticket.TicketAuthManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

class AuthMessageHandler extends Handler {

  final AuthPresenter presenter;

  AuthMessageHandler(AuthPresenter presenter, Looper looper) {
    super(looper);
    this.presenter = presenter;
  }

  @Override
  public void handleMessage(Message msg) {
    Log.logInfo("DoVPNAuthPresenterCompl", "handle message:" + msg.what);
    switch (msg.what) {
      case 1: // mdm register
        presenter.startMdmRegister();
        break;
      case 2: // cancel
        presenter.onCancel();
        break;
      case 3: // logout
        presenter.saveSettings();
        presenter.appComponent.setLoginType(LoginType.LOGIN_TYPE_USER);
        Object obj = presenter.appComponent.getPendingTask();
        // The pending task is copied into the presenter only when one exists, so a null value
        // never clears a task the presenter already holds.
        if (obj != null) {
          presenter.pendingTask = obj;
        }
        break;
      case 4: // check local auth
        presenter.checkLocalAuth();
        break;
      case 5: // login success
        // The login flag and time are saved to the VPN config before the connect state becomes
        // LOGGED_IN and the ticket manager is told of success.
        SettingManager vpncfg = SettingManager.getInstance();
        vpncfg.setLoginStatus(true);
        vpncfg.putVpnConfig("lastLoginTime", String.valueOf(System.currentTimeMillis()));
        vpncfg.saveVpnConfig();
        presenter.appComponent.setConnectState(LoginState.LOGGED_IN);

        TicketAuthManager.getInstance().onResult(true);
        TicketAuthManager.getInstance().ticketStateChanged = true;
        presenter.appComponent.refreshSession();

        // The view is updated only when one is attached, but the login-changed event is broadcast
        // either way.
        if (presenter.isViewAttached()) {
          presenter.view.showLogout();
        }
        AWorkEventBus.getInstance().sendEvent(AWorkEvent.EVENT_LOGIN_CHANGED);
        break;
      case 6: // deny auth
        //无授权可登陆
        ToastUtils.showToast(SFApplication.getContext(), R.string.uqid_inconformity);
        presenter.onCancel();
        break;
      case 100: // line select failed
        // The sender must put the Authentication in msg.obj; any other object type throws
        // ClassCastException here.
        Authentication authenticator = (Authentication) msg.obj;
        presenter.onLineSelectFailed(authenticator);
        break;
      default:
        break;
    }
  }
}
