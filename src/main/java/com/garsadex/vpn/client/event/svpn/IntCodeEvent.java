package com.garsadex.vpn.client.event.svpn;

public class IntCodeEvent
{
  public final int errorCode;
  
  public IntCodeEvent(int code)
  {
    errorCode = code;
  }
}
