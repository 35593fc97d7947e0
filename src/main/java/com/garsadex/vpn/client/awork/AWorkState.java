package com.garsadex.vpn.client.awork;

import android.os.Bundle;

public class AWorkState
{
  public static final AWorkState EMPTY = new AWorkState(false, false, false, false);
  public final boolean hasAWork;
  public final boolean loggedIn;
  public final boolean l3vpnEnabled;
  public final boolean offlineLogin;
  
  public AWorkState(boolean userLogined, boolean vpnLogined, boolean offlineLogin, boolean l3vpnEnabled)
  {
    hasAWork = userLogined;
    loggedIn = vpnLogined;
    this.l3vpnEnabled = l3vpnEnabled;
    this.offlineLogin = offlineLogin;
  }
  
  public Bundle toBundle()
  {
    Bundle bundle = new Bundle();
    bundle.putBoolean("key.boolean.vpn_logined", loggedIn);
    bundle.putBoolean("key.boolean.l3vpn_enable", l3vpnEnabled);
    bundle.putBoolean("key.boolean.offline_login", offlineLogin);
    return bundle;
  }
  
  @Override
  public String toString()
  {
    return String.format("{hasAWork:%b, loggedIn:%b, l3vpnEnabled:%b, offlineLogin:%b}", hasAWork, loggedIn, l3vpnEnabled, offlineLogin);
  }
}
