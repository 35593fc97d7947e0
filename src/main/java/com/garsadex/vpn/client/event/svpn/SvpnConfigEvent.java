package com.garsadex.vpn.client.event.svpn;

import com.garsadex.vpn.client.model.svpn.InitState;

public class SvpnConfigEvent
{
  public InitState svpnConfig;
  
  public SvpnConfigEvent(InitState config)
  {
    svpnConfig = config;
  }
}
