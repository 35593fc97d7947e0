package com.garsadex.vpn.client.event.session;

public class SessionFlagEvent
{
  public final boolean enabled;
  
  public SessionFlagEvent(boolean state)
  {
    enabled = state;
  }
}
