/*
 * Runs when the dialog it is attached to is cancelled, such as by the back key or a tap outside
 * it. It logs the cancel at error level and then calls finishUpdate on DownloadApkFragment.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;

import com.garsadex.vpn.client.service.utils.logger.Log;

class DownloadCancelListener implements DialogInterface.OnCancelListener {
    final DownloadApkFragment fragment;

    DownloadCancelListener(DownloadApkFragment downloadApkFragment) {
        this.fragment = downloadApkFragment;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialog) {
        Log.logError("DownloadApkFragment", "update cancel");
        this.fragment.finishUpdate();
    }
}
