/*
 * When the activity's disconnect dialog is cancelled, this unregisters the time-query receiver and
 * clears the activity's dialog reference.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.content.DialogInterface;

class ActivityCancelListener
    implements DialogInterface.OnCancelListener
{
    ActivityCancelListener(RdpViewActivity activity)
    {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog)
    {
        activity.unregisterTimeQueryReceiver();
        activity.disconnectDialog = null;
    }

    final RdpViewActivity activity;
}
