/*
 * Dialog button listener that drops the ImportCertActivity's chosen file by setting its
 * selectedFile to null, whichever button was pressed.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;

/**
 * clear file listener
 */
class ClearFileOnClickListener implements DialogInterface.OnClickListener
{
    final ImportCertActivity activity;
    
    ClearFileOnClickListener(ImportCertActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.selectedFile = null;
    }
}
