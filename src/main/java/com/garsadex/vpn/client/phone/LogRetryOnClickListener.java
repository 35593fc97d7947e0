/*
 * Dialog click listener that calls LogActivity.loadSubmitInfo when any button of its dialog is
 * clicked, whatever the which value is.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;

class LogRetryOnClickListener implements DialogInterface.OnClickListener
{
    final LogActivity activity;
    
    LogRetryOnClickListener(LogActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.loadSubmitInfo();
    }
}
