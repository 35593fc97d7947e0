/*
 * Button listener for the invalid-telephone message. On click it asks the SettingListActivity,
 * reached through the parent listener, to show dialog id 3.
 */
package com.garsadex.vpn.client.phone.setting;

import android.content.DialogInterface;

class InvalidTelephoneListener implements DialogInterface.OnClickListener {
    
    InvalidTelephoneListener(final TelephoneEditClickListener parent) {
        this.parent = parent;
    }
    
    final TelephoneEditClickListener parent;

    public void onClick(DialogInterface dialog, int which) {
        parent.activity.showDialog(3);

    }

}
