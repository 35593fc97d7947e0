package com.garsadex.vpn.client.phone.easyfile;

import android.content.Intent;

import com.garsadex.vpn.client.phone.easyfile.data.IntentCallback;

/**
 * Passes transfer intents to the download screen, but only those for the file it shows.
 */
class DownloadPathReceiver implements IntentCallback
{
    /**
     * <p>当前EsDownLoadActivity activity.</p>
     */
    final EsDownLoadActivity activity;

    /**
     * Instantiates a new download path receiver.
     * 构造DownloadPathReceiver类的新实例
     * @param activity the activity
     */
    DownloadPathReceiver(EsDownLoadActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Passes the intent on to the activity when it concerns the file shown there.
     * 
     * @param intent
     *            The Android Intent object received.
     */
    @Override
    public void handleIntent(Intent intent)
    {
        String str = intent.getStringExtra("file_path");

        // An intent without file_path, or for a different path, is dropped. str is null-checked
        // first; activity.filePath must not be null here.
        if (str != null && activity.filePath.equals(str))
        {
            activity.handleTransferIntent(intent);
        }
    }
}
