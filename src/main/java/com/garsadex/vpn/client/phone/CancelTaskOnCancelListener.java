/*
 * Dialog cancel listener that cancels the AsyncTask it was given, with interruption allowed, when
 * the dialog is cancelled.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * cancel task on cancel listener
 */
class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener
{
    final AsyncTask task;
    final LogActivity activity;
    
    CancelTaskOnCancelListener(LogActivity activity, AsyncTask task)
    {
        this.activity = activity;
        this.task = task;
    }
    
    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Passing true lets the task's thread be interrupted if doInBackground is already running.
        task.cancel(true);
    }
}
