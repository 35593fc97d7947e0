package com.garsadex.vpn.client.event.svpn;

import com.garsadex.vpn.client.model.svpn.LoginState;

public class SvpnAccountEvent
{
  public final LoginState svpnAccount;
  
  public SvpnAccountEvent(LoginState account)
  {
    svpnAccount = account;
  }
}
