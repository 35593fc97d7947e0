/*
 * Dialog button handler that ends the update flow through DownloadApkFragment.finishUpdate, the
 * same call DownloadCancelListener makes when the dialog is cancelled, without its log line.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;

class DownloadCancelButtonListener implements DialogInterface.OnClickListener {
    final DownloadApkFragment fragment;

    DownloadCancelButtonListener(DownloadApkFragment downloadApkFragment) {
        this.fragment = downloadApkFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.finishUpdate();
    }
}
