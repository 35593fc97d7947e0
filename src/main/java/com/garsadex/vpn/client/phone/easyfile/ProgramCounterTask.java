package com.garsadex.vpn.client.phone.easyfile;

import java.util.TimerTask;

/**
 * Runs on the timer thread, so the session badge update is moved to the UI thread.
 */
class ProgramCounterTask extends TimerTask
{
    final EsBaseFileActivity activity;

    ProgramCounterTask(EsBaseFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.runOnUiThread(new RefreshRunnable(this));
    }
}
