package com.garsadex.vpn.client.phone.easyfile;

import android.content.Intent;

import com.garsadex.vpn.client.phone.easyfile.data.IntentCallback;

/**
 * Passes transfer broadcasts to a file screen. The rows show a transfer status icon, so the list
 * is redrawn whenever a transfer changes.
 */
class ReceiverCallback implements IntentCallback
{
    final EsBaseFileActivity activity;

    ReceiverCallback(EsBaseFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleIntent(Intent intent)
    {
        if (activity.adapter != null)
        {
            activity.adapter.notifyDataSetChanged();
        }
    }
}
