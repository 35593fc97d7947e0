/*
 * Sizes a ListView so that all its rows and dividers fit at once.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListHeightHelper {

  /**
   * 防止在ScrollView中使用ListView显示不全
   */
  public void setListViewHeight(ListView list) {
    ListAdapter adapter = list.getAdapter();
    if (adapter == null) {
      return;
    }
    int totalHeight = 0;
    for (int i = 0; i < adapter.getCount(); i++) {
      View listItem = adapter.getView(i, null, list);
      // Zero measure specs are unspecified, so each row takes its natural height. For example,
      // three 100 px rows with a 2 px divider give 300 + 2 × 2 = 304.
      listItem.measure(0, 0);
      totalHeight += listItem.getMeasuredHeight();
    }
    ViewGroup.LayoutParams params = list.getLayoutParams();
    params.height = totalHeight + (list.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
    list.setLayoutParams(params);
  }
}
