package com.garsadex.vpn.client.phone.easyfile;

import java.util.TimerTask;

/**
 * Runs on the timer thread, so the session badge update is moved to the UI thread.
 */
class RefreshTask extends TimerTask
{
    final EsTransferFileActivity activity;

    RefreshTask(EsTransferFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.runOnUiThread(new TransferBadgeRunnable(activity));
    }
}
