package com.garsadex.vpn.client.event.svpn;

import com.garsadex.vpn.client.model.svpn.LogoutState;

public class SvpnModeEvent
{
  public final LogoutState svpnMode;
  
  public SvpnModeEvent(LogoutState mode)
  {
    svpnMode = mode;
  }
}
