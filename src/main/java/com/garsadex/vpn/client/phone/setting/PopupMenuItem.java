/*
 * One ScrollingPopupMenu entry: its label, the id reported on selection, and an icon resource that
 * stays hidden while negative.
 */
package com.garsadex.vpn.client.phone.setting;

public class PopupMenuItem {
    int iconRes = -1;
    int id = -1;
    String text;

    public PopupMenuItem(String text, int id) {
        this.text = text;
        this.id = id;
    }
}
