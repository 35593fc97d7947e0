/*
 * A dialog button with this listener does nothing beyond the dialog's own handling of the click.
 */
package com.garsadex.vpn.client.phone.setting;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

    NoOpClickListener(final SettingListActivity activity) {
        this.activity = activity;
    }

    final SettingListActivity activity;

    public void onClick(DialogInterface dialog, int which) {

    }

}
