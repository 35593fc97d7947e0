package com.garsadex.vpn.client.phone.easyfile;

import android.content.Intent;

import com.garsadex.vpn.client.phone.easyfile.data.IntentCallback;

/**
 * Passes every transfer intent to the activity without filtering. DownloadPathReceiver, by
 * contrast, matches file_path.
 */
class TransferIntentReceiver implements IntentCallback
{
    /**
     * <p>当前EsTransferFileActivity activity.</p>
     */
    final EsTransferFileActivity activity;

    /**
     * Instantiates a new transfer intent receiver.
     * 构造TransferIntentReceiver类的新实例
     * @param activity the activity
     */
    TransferIntentReceiver(EsTransferFileActivity activity)
    {
        this.activity = activity;
    }

    /**
     * (non-Javadoc)
     * @see com.garsadex.vpn.client.phone.easyfile.data.IntentCallback#handleIntent(android.content.Intent)
     */
    @Override
    public void handleIntent(Intent intent)
    {
        activity.handleIntentTransfer(intent);
    }
}
