package com.garsadex.vpn.client.event;

public class AuthResultEvent
{
  public final AuthEventType event;
  
  public AuthResultEvent(AuthEventType event)
  {
    this.event = event;
  }
}
