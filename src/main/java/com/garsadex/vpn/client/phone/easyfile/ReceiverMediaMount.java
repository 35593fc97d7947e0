package com.garsadex.vpn.client.phone.easyfile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Watches the SD card while a cloud screen is shown, since downloads are stored there. Ejecting
 * it shows the blocking "SD card removed" dialog; mounting it again lists the current folder.
 */
class ReceiverMediaMount extends BroadcastReceiver
{
    final EsPublicFileActivity activity;

    ReceiverMediaMount(EsPublicFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (Intent.ACTION_MEDIA_EJECT.equals(intent.getAction()))
        {
            activity.onLogout();
        }
        else if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()))
        {
            new RootListThread(activity).start();
        }
    }
}
