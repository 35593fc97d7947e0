/*
 * Retries by calling applySettingsMap on the ResourceTabActivity for any dialog button, since the
 * which argument is never read.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;

/**
 *
 * 对话框点击监听器
 */
class ResourceRetryListener implements DialogInterface.OnClickListener {
    final ResourceTabActivity activity;
    ResourceRetryListener(ResourceTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.applySettingsMap();
    }
}
