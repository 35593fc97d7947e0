package com.garsadex.vpn.client.service.mdm.operation;

import android.content.Context;

import com.garsadex.vpn.client.service.utils.plist.PlistDict;

/**
 * A desktop policy contract with methods to attach a context and callback, apply a plist
 * configuration with a force flag, and start and stop.
 */
public abstract interface DesktopPolicy
{
  public abstract void attach(Context context, DesktopModeCallback callback);

  public abstract boolean applyConfig(PlistDict config, boolean force);

  public abstract void start();

  public abstract void stop();
}
