package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;

/**
 *
 * 重连点击监听器
 */
class ResourceReconnectListener implements DialogInterface.OnClickListener {
    final ResourceTabActivity activity;
    ResourceReconnectListener(ResourceTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Calls logout(1) whichever button was pressed; the service quit signal uses 0 instead.
        activity.logout(1);
    }
}
