package com.garsadex.vpn.client.phone.easyfile;

import android.content.Intent;

import com.garsadex.vpn.client.phone.easyfile.data.IntentCallback;

/**
 * Rebuilds the file manager rows when a transfer changes, so the transfer row and its count stay
 * current.
 */
class FileManagerTransferListener implements IntentCallback
{
    final EsFileManagerActivity activity;

    FileManagerTransferListener(EsFileManagerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleIntent(Intent intent)
    {
        activity.refreshItems();
    }
}
