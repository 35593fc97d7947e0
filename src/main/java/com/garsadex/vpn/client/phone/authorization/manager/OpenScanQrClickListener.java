/*
 * Opens the QR scan screen with an explicit intent when tapped; unlike ScanQrClickListener, it
 * does not finish the manager screen.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.content.Intent;
import android.view.View;

class OpenScanQrClickListener implements View.OnClickListener {
    final AuthorzationManagerActivity activity;

    OpenScanQrClickListener(AuthorzationManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ScanQrCodeActivity.class);
        activity.startActivity(intent);
    }
}
