package com.garsadex.vpn.client.phone.easyfile;

import android.content.DialogInterface;

import com.garsadex.vpn.client.service.setting.ResourceManager;

/**
 * Confirm handler that clears all recent records and then refreshes the list.
 */
class ClearHistoryClickListener implements DialogInterface.OnClickListener
{
    /**
     * <p>当前EsRecentFileActivity activity.</p>
     */
    final EsRecentFileActivity activity;

    /**
     * Instantiates a new clear history click listener.
     * 构造ClearHistoryClickListener类的新实例
     * @param activity the activity
     */
    ClearHistoryClickListener(EsRecentFileActivity activity)
    {
        this.activity = activity;
    }

    /**
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Clearing comes before refreshList, so the refreshed list already reflects the cleared
        // records.
        ResourceManager.getInstance().clearRecent();
        activity.refreshList();
    }
}
