/*
 * Receives the mode and a state after a switch attempt; DesktopManagePolicy always passes state 0.
 */
package com.garsadex.vpn.client.service.mdm.operation;

public abstract interface DesktopModeListener
{
  public abstract void onAppStateChanged(int mode, int state);
}
