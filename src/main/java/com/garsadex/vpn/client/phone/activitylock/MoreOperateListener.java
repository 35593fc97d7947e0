/*
 * Callback run when the more-operations button under the pattern grid is clicked.
 */
package com.garsadex.vpn.client.phone.activitylock;

public abstract interface MoreOperateListener
{
  public abstract void onMoreOperate();
}
