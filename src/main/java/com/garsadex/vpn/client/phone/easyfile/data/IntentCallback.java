package com.garsadex.vpn.client.phone.easyfile.data;

import android.content.Intent;

/**
 * Receives the transfer broadcasts that EsTransferBroadReciver passes on.
 */
public interface IntentCallback
{
    
    void handleIntent(Intent intent);
}
