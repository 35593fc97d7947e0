/*
 * Handles the Yes button of the start dialog that RcListItemClickListener builds for type 2 items
 * by calling registerTabCallback on the owner's activity.
 */
package com.garsadex.vpn.client.phone.resource;

import android.content.DialogInterface;

class ConnectConfirmListener implements DialogInterface.OnClickListener {
    private final RcListItemClickListener owner;

    ConnectConfirmListener(RcListItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.activity.registerTabCallback();
    }
}
