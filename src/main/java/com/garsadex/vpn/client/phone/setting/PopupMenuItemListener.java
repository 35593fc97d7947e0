/*
 * Receives the row position and the PopupMenuItem id of a ScrollingPopupMenu selection.
 */
package com.garsadex.vpn.client.phone.setting;

public interface PopupMenuItemListener {
    void onItemSelected(int position, int id);
}
