/*
 * Handles MyApprovalActivity's clicks. The back view finishes the activity, and each section
 * header folds or unfolds its list and swaps the arrow image.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.view.View;

import com.garsadex.vpn.client.awork.std.R;

class MyApprovalClickListener implements View.OnClickListener {

  final MyApprovalActivity activity;

  /**
   * 监听器的初始化
   */
  MyApprovalClickListener(MyApprovalActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.titlebar_iv_left_my_approval:
        activity.finish();

        break;
      case R.id.wait_approval_layout:
        // An even state hides the waiting list with the up arrow, and an odd state shows it with
        // the down arrow; the count then rises by one. From the start value 2 the first click
        // hides the list, and from 3 it shows it.
        if (activity.waitExpandState % 2 == 0) {
          activity.notFinishList.setVisibility(View.GONE);
          activity.waitArrow.setImageResource(R.drawable.up);
        } else {
          activity.notFinishList.setVisibility(View.VISIBLE);
          activity.waitArrow.setImageResource(R.drawable.down);
        }
        activity.waitExpandState++;

        break;
      case R.id.has_end_layout:
        // Same toggle for the handled list.
        if (activity.hasFinishExpandState % 2 == 0) {
          activity.hasFinishList.setVisibility(View.GONE);
          activity.hasFinishArrow.setImageResource(R.drawable.up);
        } else {
          activity.hasFinishList.setVisibility(View.VISIBLE);
          activity.hasFinishArrow.setImageResource(R.drawable.down);
        }
        activity.hasFinishExpandState++;

        break;
    }
  }
}
