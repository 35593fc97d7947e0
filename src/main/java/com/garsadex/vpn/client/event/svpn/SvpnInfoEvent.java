package com.garsadex.vpn.client.event.svpn;

import com.garsadex.vpn.client.model.svpn.MdmStateHolder;

public class SvpnInfoEvent
{
  public final MdmStateHolder svpnInfo;
  
  public SvpnInfoEvent(MdmStateHolder info)
  {
    svpnInfo = info;
  }
}
