/*
 * Dialog click listener that, for any button, asks ImportCertActivity to show its managed dialog
 * with id 1.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;

/**
 * show dialog
 */
class ShowDialogOnClickListener implements DialogInterface.OnClickListener
{
    final ImportCertActivity activity;
    
    ShowDialogOnClickListener(ImportCertActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.showDialog(1);
    }
}
