/*
 * Bound to one row of ScrollingPopupMenu. A tap closes the popup if it is showing, then reports
 * the row's position and item id to the menu's itemListener, if one is set.
 */
package com.garsadex.vpn.client.phone.setting;

import android.view.View;

class PopupMenuItemClickListener implements View.OnClickListener {
    final PopupMenuItem item;
    final ScrollingPopupMenu popupMenu;
    final int position;

    PopupMenuItemClickListener(ScrollingPopupMenu popupMenu, int position, PopupMenuItem popupMenuItem) {
        this.popupMenu = popupMenu;
        this.position = position;
        this.item = popupMenuItem;
    }

    @Override
    public void onClick(View view) {
        // Dismissing here runs PopupMenuDismissListener, so the window alpha is back at 1.0 before
        // itemListener is called.
        if (!(this.popupMenu.popupWindow == null || !this.popupMenu.popupWindow.isShowing() || this.popupMenu.popupWindow == null)) {
            this.popupMenu.popupWindow.dismiss();
        }
        if (this.popupMenu.itemListener != null) {
            this.popupMenu.itemListener.onItemSelected(this.position, this.item.id);
        }
    }
}
