/*
 * Callback given to attach, notified of setting changes and mode sets with an int flag.
 */
package com.garsadex.vpn.client.service.mdm.operation;

public abstract interface DesktopModeCallback
{
  public abstract void onSettingChanged(int flag);

  public abstract void onModeSet(int flag);
}
