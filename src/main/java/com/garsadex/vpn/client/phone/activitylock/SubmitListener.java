/*
 * Callback that receives a pattern string once it has been drawn or confirmed.
 */
package com.garsadex.vpn.client.phone.activitylock;

public abstract interface SubmitListener
{
  public abstract void onSubmit(String pattern);
}
