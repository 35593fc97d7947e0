/*
 * Opens ApplyDetailsActivity for the clicked row of MyApplyActivity's waitAdapter, passing the
 * row's id as a string extra.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

class MyApplyItemClickListener implements AdapterView.OnItemClickListener {

  final MyApplyActivity activity;

  /**
   * 监听器的初始化
   */
  MyApplyItemClickListener(MyApplyActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Map<String, Object> map = (Map<String, Object>) activity.waitAdapter.getItem(position);
    // The row map must hold an Integer under "id", because unboxing throws if the key is missing.
    // A value of 42, for example, goes out as "42".
    int applicationId = (Integer) map.get("id");
    Intent intent = new Intent(activity, ApplyDetailsActivity.class);
    Bundle bundle = new Bundle();
    bundle.putString("id", applicationId + "");
    intent.putExtras(bundle);
    activity.startActivity(intent);
  }
}
