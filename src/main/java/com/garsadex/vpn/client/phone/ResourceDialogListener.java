package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;

/**
 *
 * 对话框监听器
 */
class ResourceDialogListener implements DialogInterface.OnClickListener {
    final ResourceTabActivity activity;
    ResourceDialogListener(ResourceTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Same action as ResourceReconnectListener: logout(1) whatever button was pressed.
        activity.logout(1);
    }
}
