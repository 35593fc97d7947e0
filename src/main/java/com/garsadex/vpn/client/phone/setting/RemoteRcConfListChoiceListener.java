package com.garsadex.vpn.client.phone.setting;

import android.content.DialogInterface;

class RemoteRcConfListChoiceListener implements DialogInterface.OnClickListener {
    final RemoteRcConfListActivity activity2;

    RemoteRcConfListChoiceListener(RemoteRcConfListActivity remoteRcConfListActivity) {
        this.activity2 = remoteRcConfListActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Only the first choice edits; every other position, not just the second, deletes the
        // current host.
        if (i == 0) {
            this.activity2.editHost();
        } else {
            this.activity2.deleteHost();
        }
    }
}
