/*
 * Resets ImportCertActivity.selectedFile to null when any button of its dialog is clicked; the
 * which argument is not read.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;

class ClearSelectedFileListener implements DialogInterface.OnClickListener
{
    final ImportCertActivity activity;
    
    ClearSelectedFileListener(ImportCertActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.selectedFile = null;
    }
}
