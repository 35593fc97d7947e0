package com.garsadex.vpn.client.phone.easyfile.data;

/**
 * Called by RefreshListView when the user releases a pull-to-refresh gesture.
 */
public interface RefreshCallback
{
    
    void onLeave();
}
