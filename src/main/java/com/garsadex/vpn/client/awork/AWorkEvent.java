package com.garsadex.vpn.client.awork;

public enum AWorkEvent
{
  EVENT_INVALID(0),  EVENT_RES_CHANGED(1),  EVENT_LOGIN_CHANGED(2),  EVENT_EC_MODEL_CHANGED(3),  EVENT_SESSION_CHANGED(4),  EVENT_LINE_CHANGED(5),  EVENT_INSTALL(6),  EVENT_UNINSTALL(7);
  
  private int value;
  
  public int getValue()
  {
    return value;
  }
  
  private AWorkEvent(int value)
  {
    this.value = value;
  }
}
