package com.garsadex.vpn.client.phone.easyfile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Watches the SD card while the local screen is shown. Ejecting it shows the blocking
 * "SD card removed" dialog; mounting it again lists the current folder.
 */
class MediaStateReceiver extends BroadcastReceiver
{
    final EsLocalFileActivity activity;

    MediaStateReceiver(EsLocalFileActivity activity)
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
