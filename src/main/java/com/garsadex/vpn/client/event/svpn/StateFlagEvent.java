package com.garsadex.vpn.client.event.svpn;

public class StateFlagEvent
{
  public final boolean enabled;
  
  public StateFlagEvent(boolean state)
  {
    enabled = state;
  }
}
