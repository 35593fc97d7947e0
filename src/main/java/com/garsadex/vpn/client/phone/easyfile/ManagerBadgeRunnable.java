package com.garsadex.vpn.client.phone.easyfile;

/**
 * Updates the session badge of the activity; posted to the UI thread by the badge timer.
 */
class ManagerBadgeRunnable implements Runnable
{
    final EsFileManagerActivity activity;

    ManagerBadgeRunnable(EsFileManagerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.updateProgramBadge();
    }
}
