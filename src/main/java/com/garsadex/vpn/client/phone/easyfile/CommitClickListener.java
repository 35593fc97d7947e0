/*
 * Opens the clean-up dialog of the recent-files screen when its view is clicked, but only if the
 * adapter holds at least one file.
 */
package com.garsadex.vpn.client.phone.easyfile;

import android.view.View;

import com.garsadex.vpn.client.service.easyfile.FileEntry;

import java.util.ArrayList;

class CommitClickListener implements View.OnClickListener
{
    /**
     * <p>当前EsRecentFileActivity activity.</p>
     */
    final EsRecentFileActivity activity;

    /**
     * Instantiates a new commit click listener.
     * 构造CommitClickListener类的新实例
     * @param activity the activity
     */
    CommitClickListener(EsRecentFileActivity activity)
    {
        this.activity = activity;
    }

    /**
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
        ArrayList<FileEntry> files = activity.fileAdapter.getFiles();

        // A null or empty list makes the click do nothing, so the dialog never opens with nothing
        // listed to clear.
        if ((files != null) && (files.size() > 0))
        {
            activity.showCleanDialog();
        }
    }
}
