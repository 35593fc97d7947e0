/*
 * Handles the tips screen's button. Success types 1 and 2 return to AuthorzationManagerActivity,
 * and other types reopen ScanQrCodeActivity. Both use CLEAR_TOP, so screens above an existing copy
 * of the target are removed, and then the tips screen finishes.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.content.Intent;
import android.view.View;

class TipsButtonClickListener implements View.OnClickListener {

  final ScanQrCodeTipsActivity activity;

  /**
   * 监听器的初始化
   */
  TipsButtonClickListener(ScanQrCodeTipsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    if(activity.resultType == 1 || activity.resultType == 2) {
      Intent intent = new Intent(activity, AuthorzationManagerActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      activity.startActivity(intent);
    } else {
      Intent intent = new Intent(activity, ScanQrCodeActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      activity.startActivity(intent);
    }
    activity.finish();
  }
}
