package com.garsadex.vpn.client.event.svpn;

public class BooleanFlagEvent
{
  public final boolean enabled;
  
  public BooleanFlagEvent(boolean state)
  {
    enabled = state;
  }
}
