/*
 * Opens ApprovalDetailsActivity for a clicked waiting row of MyApprovalActivity, passing the row's
 * vacationId.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

class MyApprovalItemClickListener implements AdapterView.OnItemClickListener {

  final MyApprovalActivity activity;

  /**
   * 监听器的初始化
   */
  MyApprovalItemClickListener(MyApprovalActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Reads the row through notFinishAdapter, the adapter bound to the list this listener is
    // attached to. A missing vacationId key puts null in the extra.
    Map<String, Object> map = (Map<String, Object>) activity.notFinishAdapter.getItem(position);
    String vacationId = (String) map.get("vacationId");
    Intent intent = new Intent(activity, ApprovalDetailsActivity.class);
    Bundle bundle = new Bundle();
    bundle.putString("vacationId", vacationId);
    intent.putExtras(bundle);
    activity.startActivity(intent);
  }
}
