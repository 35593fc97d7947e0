package com.garsadex.vpn.client.event.svpn;

import com.garsadex.vpn.client.model.svpn.SvpnState;

public class SvpnStatusEvent
{
  public SvpnState svpnStatus;
  
  public SvpnStatusEvent(SvpnState info)
  {
    svpnStatus = info;
  }
}
