/*
 * Receives messages for the download screen and passes progress updates on to the activity.
 */
package com.garsadex.vpn.client.phone.easyfile;

import android.os.Handler;
import android.os.Message;

import com.garsadex.vpn.client.service.easyfile.FileEntry;
import com.garsadex.vpn.client.service.utils.logger.Log;

class DownloadHandler extends Handler
{
    /**
     * <p>当前EsDownLoadActivity activity.</p>
     */
    final EsDownLoadActivity activity;

    /**
     * Instantiates a new download handler.
     * 构造DownloadHandler类的新实例
     * @param activity the activity
     */
    DownloadHandler(EsDownLoadActivity activity)
    {
        this.activity = activity;
    }

    /**
     * (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        // Code 1 carries the updated FileEntry in obj, and it is cast without a check, so a sender
        // must put a FileEntry there.
        case 1:
            activity.onTaskUpdate((FileEntry) msg.obj);
            break;
        
        // Code 2 is accepted and ignored, so it does not reach the debug log the way unknown codes
        // do.
        case 2:
            break;
        default:
            Log.logDebug("efs", "TransferHandler invalid msg what:" + msg.what);
        }
    }
}
