package com.garsadex.vpn.client.phone.easyfile;

import java.util.TimerTask;

/**
 * Runs on the timer thread, so the session badge update is moved to the UI thread.
 */
class ProgramCounterTimerTask extends TimerTask
{
    final EsRecentFileActivity activity;

    ProgramCounterTimerTask(EsRecentFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.runOnUiThread(new RecentBadgeRunnable(activity));
    }
}
