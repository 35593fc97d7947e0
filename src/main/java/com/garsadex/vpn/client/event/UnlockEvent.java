package com.garsadex.vpn.client.event;

public class UnlockEvent
{
  public final boolean enabled;
  
  public UnlockEvent(boolean state)
  {
    enabled = state;
  }
}
