package com.garsadex.vpn.client.phone.easyfile;

/**
 * Updates the session badge of the activity; posted to the UI thread by the badge timer.
 */
class RecentBadgeRunnable implements Runnable
{
    final EsRecentFileActivity activity;

    RecentBadgeRunnable(EsRecentFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.updateProgramBadge();
    }
}
