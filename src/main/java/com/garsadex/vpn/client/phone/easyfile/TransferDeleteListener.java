/*
 * Removes the transfer entries whose metadata count is 2 when the dialog button is pressed. For
 * each match, the transfer record is removed through SettingManager using the entry converted by
 * convertToLocal, and the entry is then dropped from the adapter.
 */
package com.garsadex.vpn.client.phone.easyfile;

import android.content.DialogInterface;

import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;
import com.garsadex.vpn.client.service.easyfile.FileEntry;
import com.garsadex.vpn.client.service.setting.SettingManager;

import java.util.ArrayList;

class TransferDeleteListener implements DialogInterface.OnClickListener
{
    /**
     * <p>当前EsTransferFileActivity activity.</p>
     */
    final EsTransferFileActivity activity;

    /**
     * Instantiates a new transfer delete listener.
     * 构造TransferDeleteListener类的新实例
     * @param activity the activity
     */
    TransferDeleteListener(EsTransferFileActivity activity)
    {
        this.activity = activity;
    }

    /**
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    public void onClick(DialogInterface dialog, int which)
    {
        ArrayList<FileEntry> list = new ArrayList<FileEntry>();
        ArrayList<FileEntry> selectedFiles = this.activity.transferAdapter.getFiles();

        // Matches are gathered first and removed from the adapter in a second loop. If getFiles
        // returns the adapter's own list, removing inside this loop would shift the indexes being
        // walked.
        for (int i = 0; i < selectedFiles.size(); i++)
        {
            FileEntry entry = (FileEntry) selectedFiles.get(i);
            if (entry.getMetadata().getCount() == 2)
            {
                SettingManager.getInstance().removeTransferInfo(
                        EasyFileUtils.convertToLocal(entry), null);
                list.add(entry);
            }
        }

        for (int i = 0; i < list.size(); i++)
        {
            // Entries with any other count stay in both the settings and the adapter.
            this.activity.transferAdapter.removeFile((FileEntry) list.get(i));
        }
    }
}
