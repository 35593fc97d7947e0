package com.garsadex.vpn.client.phone.easyfile;

import java.util.TimerTask;

/**
 * Runs on the timer thread, so the session badge update is moved to the UI thread.
 */
class RefreshTimerTask extends TimerTask
{
    final EsFileManagerActivity activity;

    RefreshTimerTask(EsFileManagerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.runOnUiThread(new ManagerBadgeRunnable(activity));
    }
}
