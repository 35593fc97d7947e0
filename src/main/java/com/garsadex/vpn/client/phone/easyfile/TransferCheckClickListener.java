/*
 * Shows a confirmation dialog on the transfer screen when its view is clicked, but only if at
 * least one adapter entry has a metadata count of 2.
 */
package com.garsadex.vpn.client.phone.easyfile;

import android.view.View;

import com.garsadex.vpn.client.service.easyfile.FileEntry;

import java.util.ArrayList;

class TransferCheckClickListener implements View.OnClickListener
{
    /**
     * <p>当前EsTransferFileActivity activity.</p>
     */
    final EsTransferFileActivity activity;

    /**
     * Instantiates a new transfer check click listener.
     * 构造TransferCheckClickListener类的新实例
     * @param activity the activity
     */
    TransferCheckClickListener(EsTransferFileActivity activity)
    {
        this.activity = activity;
    }

    /**
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v)
    {
        ArrayList<FileEntry> fileList = activity.transferAdapter.getFiles();

        // The loop stops at the first match, so the dialog opens once however many entries have
        // count 2; with none, the click does nothing.
        for (int index = 0; index < fileList.size(); index++)
        {
            FileEntry entry = (FileEntry) fileList.get(index);

            if (entry.getMetadata().getCount() == 2)
            {
                activity.showRootDeniedDialog();
                break;
            }
        }
    }
}
