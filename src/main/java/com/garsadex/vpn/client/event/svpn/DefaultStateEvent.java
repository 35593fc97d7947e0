package com.garsadex.vpn.client.event.svpn;

import com.garsadex.vpn.client.model.svpn.LogoutReason;

public class DefaultStateEvent
{
  private LogoutReason state = LogoutReason.NONE;
  
  public DefaultStateEvent()
  {
    state = LogoutReason.NONE;
  }
}
