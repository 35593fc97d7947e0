package com.garsadex.vpn.client.phone.easyfile.data;

/**
 * Told by FileListAdapter whenever the number of selected rows changes.
 */
public interface SelectionCallback
{
    
    void onSelectionChanged(int selected, int total);
}
