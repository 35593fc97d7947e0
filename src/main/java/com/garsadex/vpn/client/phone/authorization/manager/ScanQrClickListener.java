/*
 * Opens the QR scan screen and then finishes the apply detail screen, so going back from the
 * scanner skips the detail screen.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.content.Intent;
import android.view.View;

/**
 * 扫二维码点击事件
 */
class ScanQrClickListener implements View.OnClickListener {
    final ApplyDetailsActivity activity;

    ScanQrClickListener(ApplyDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ScanQrCodeActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
