/*
 * Plain holder for the title, subtitle, time and status views and the whole layout of one list
 * row.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.widget.RelativeLayout;
import android.widget.TextView;

public class ApplyListViewHolder {
  public TextView titleText;
  public TextView subtitleText;
  public TextView timeText;
  public TextView statusText;
  //该项整体布局
  public RelativeLayout itemLayout;
}
