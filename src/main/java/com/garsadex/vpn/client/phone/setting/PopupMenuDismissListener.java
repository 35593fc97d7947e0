package com.garsadex.vpn.client.phone.setting;

import android.widget.PopupWindow;

class PopupMenuDismissListener implements PopupWindow.OnDismissListener {
    final PopupMenu2 popupMenu;

    PopupMenuDismissListener(PopupMenu2 popupMenu2) {
        this.popupMenu = popupMenu2;
    }

    @Override
    public void onDismiss() {
        // Undoes the dimming from applyWindowAlpha once the popup closes.
        this.popupMenu.applyWindowAlpha(1.0f);
    }
}
