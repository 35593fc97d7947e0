/*
 * Handles picks from the intercept-info popup menu. Id 1 clears the log and id 2 saves it. An id
 * of -1 or any other id does nothing, and the position argument is never read.
 */
package com.garsadex.vpn.client.phone;

import com.garsadex.vpn.client.phone.setting.PopupMenuItemListener;

/**
 *
 * 下拉选项中的响应
 */
class NetworkInterceptOptionListener implements PopupMenuItemListener {
    final NetworkInterceptInfoActivity activity;
    NetworkInterceptOptionListener(NetworkInterceptInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int pos, int id) {
        if (id != -1) {
            switch (id) {
                case 1: 
                    activity.clearLog();
                    break;
                case 2:
                    activity.saveLog();
                    break;
                default:
                    break;
            }
        }
    }
}
