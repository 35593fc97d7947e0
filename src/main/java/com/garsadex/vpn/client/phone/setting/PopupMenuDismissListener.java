/*
 * Runs whenever the ScrollingPopupMenu window closes, by any route, and sets the activity window
 * alpha back to 1.0, undoing the dimming applied on show.
 */
package com.garsadex.vpn.client.phone.setting;

import android.widget.PopupWindow;

class PopupMenuDismissListener implements PopupWindow.OnDismissListener {
    final ScrollingPopupMenu popupMenu;

    PopupMenuDismissListener(ScrollingPopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }

    @Override
    public void onDismiss() {
        this.popupMenu.applyWindowAlpha(1.0f);
    }
}
