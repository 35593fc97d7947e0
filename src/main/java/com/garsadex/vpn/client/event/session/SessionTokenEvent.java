package com.garsadex.vpn.client.event.session;

public class SessionTokenEvent
{
  private final String token;
  
  public SessionTokenEvent(String token)
  {
    this.token = token;
  }
  
  public String getToken()
  {
    return token;
  }
}
