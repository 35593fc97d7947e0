package com.garsadex.vpn.client.phone.easyfile;

/**
 * Updates the session badge of the activity; posted to the UI thread by the badge timer.
 */
class TransferBadgeRunnable implements Runnable
{
    final EsTransferFileActivity activity;

    TransferBadgeRunnable(EsTransferFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.refreshProgramStatus();
    }
}
