/*
 * Receives whether the SIM change rule and the SIM count rule each passed.
 */
package com.garsadex.vpn.client.service.mdm.operation;

public abstract interface PolicyChangeListener
{
  public abstract void onStateChanged(boolean simChangeRulePassed, boolean simCountRulePassed);
}
