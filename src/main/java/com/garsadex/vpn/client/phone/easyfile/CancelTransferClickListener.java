/*
 * Cancels the transfer shown on a download screen when its view is clicked. It rebuilds a
 * FileEntry from the activity's file fields, asks the shared TransferFM instance to cancel that
 * task, and then closes the activity.
 */
package com.garsadex.vpn.client.phone.easyfile;

import android.view.View;

import com.garsadex.vpn.client.service.easyfile.FileEntry;
import com.garsadex.vpn.client.service.easyfile.TransferFM;

class CancelTransferClickListener implements View.OnClickListener
{
    /**
     * <p>当前EsDownLoadActivity activity.</p>
     */
    final EsDownLoadActivity activity;

    /**
     * Instantiates a new cancel transfer click listener.
     * 构造CancelTransferClickListener类的新实例
     * @param activity the activity
     */
    CancelTransferClickListener(EsDownLoadActivity activity)
    {
        this.activity = activity;
    }

    /**
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v)
    {
        FileEntry entry = new FileEntry();
        entry.setPath(activity.filePath);
        // The destination path goes into the metadata hash field rather than into a path field.
        entry.getMetadata().setHash(activity.dstPath);
        entry.setName(activity.fileName);
        entry.setExtension(activity.fileIcon);
        entry.setSize(activity.fileSize);
        // initContext is chained before cancelTask, so the activity is handed to the manager
        // first; true and null are passed as they stand.
        TransferFM.getInstance().initContext(activity).cancelTask(entry, true, null);
        activity.finish();
    }
}
