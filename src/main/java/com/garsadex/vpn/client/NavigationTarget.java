package com.garsadex.vpn.client;

public enum NavigationTarget
{
  NAVIGATE_TO_LAUNCHER,  NAVIGATE_TO_NOTHING;
}
