/*
 * Handles clicks on MyApplyActivity. One view opens ApplyActivity and closes this screen, the back
 * view closes it, and the two section headers fold or unfold the unfinished and finished lists.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.content.Intent;
import android.view.View;

import com.garsadex.vpn.client.awork.std.R;

class MyApplyClickListener implements View.OnClickListener {

  final MyApplyActivity activity;

  /**
   * 监听器的初始化
   */
  MyApplyClickListener(MyApplyActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.my_application_tv:
        Intent intent_Jump1 = new Intent(activity, ApplyActivity.class);
        activity.startActivity(intent_Jump1);
        activity.finish();

        break;
      case R.id.titlebar_iv_left_my_application:
        activity.finish();

        break;
      case R.id.apply_wait_approval_layout:
        // The counter's parity holds the state. An even value hides the list and shows the up
        // arrow, an odd value shows the list and the down arrow. Each click adds one, so the
        // clicks alternate.
        if (activity.waitFoldState % 2 == 0) {
          activity.unfinishedList.setVisibility(View.GONE);
          activity.waitArrow.setImageResource(R.drawable.up);
        } else {
          activity.unfinishedList.setVisibility(View.VISIBLE);
          activity.waitArrow.setImageResource(R.drawable.down);
        }
        activity.waitFoldState++;

        break;
      case R.id.apply_has_end_layout:
        // Same parity toggle as above, using finishFoldState for the finished list.
        if (activity.finishFoldState % 2 == 0) {
          activity.finishedList.setVisibility(View.GONE);
          activity.finishArrow.setImageResource(R.drawable.up);
        } else {
          activity.finishedList.setVisibility(View.VISIBLE);
          activity.finishArrow.setImageResource(R.drawable.down);
        }
        activity.finishFoldState++;

        break;
    }
  }
}
