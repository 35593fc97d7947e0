/*
 * Dispatches messages for the transfer screen by their code. Code 1 passes a FileEntry to
 * handleProgressUpdate, 2 passes one to refreshItemFromSettings, and 3 refreshes the adapter
 * without reading obj. Any other code is only logged.
 */
package com.garsadex.vpn.client.phone.easyfile;

import android.os.Handler;
import android.os.Message;

import com.garsadex.vpn.client.service.easyfile.FileEntry;
import com.garsadex.vpn.client.service.utils.logger.Log;

class TransferMessageHandler extends Handler
{
    /**
     * <p>当前EsTransferFileActivity activity.</p>
     */
    final EsTransferFileActivity activity;

    /**
     * Instantiates a new transfer message handler.
     * 构造TransferMessageHandler类的新实例
     * @param activity the activity
     */
    TransferMessageHandler(EsTransferFileActivity activity)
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
        case 1:
            // Senders of codes 1 and 2 must put a FileEntry in obj, because it is cast without a
            // check.
            activity.handleProgressUpdate((FileEntry) msg.obj);
            break;
        
        case 2:
            activity.refreshItemFromSettings((FileEntry) msg.obj);
            break;
        
        case 3:
            activity.transferAdapter.refresh();
            break;
        default:
            // An unknown code changes nothing on screen and only writes a debug line under the
            // "EsTransferFile" tag.
            Log.logDebug("EsTransferFile", "TransferHandler invalid msg what:" + msg.what);
        }
    }
}
