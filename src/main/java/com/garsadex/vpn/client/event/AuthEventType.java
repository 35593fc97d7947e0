package com.garsadex.vpn.client.event;

public enum AuthEventType
{
  NATIVE_AUTH_SUCCESS,  TICKET_CONFIG_CHANGED;
}
