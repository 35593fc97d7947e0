/*
 * Save button for the SSO credentials dialog. It holds the name and password fields and the
 * account list, shows dialog id 2, then starts SsoSaveThread to do the save.
 */
package com.garsadex.vpn.client.phone.setting;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.ArrayList;

class SsoSaveClickListener implements DialogInterface.OnClickListener {

    
    SsoSaveClickListener(final SsoSettingListActivity activity,
            final EditText nameText,
            final EditText passwordText,
            final ArrayList accountList) {
        this.activity = activity;
        this.nameText = nameText;
        this.passwordText = passwordText;
        this.accountList = accountList;
    }
    
    final SsoSettingListActivity activity;
    final EditText nameText;
    final EditText passwordText;
    final ArrayList accountList;
    
    /**
     * The field contents are read inside SsoSaveThread when it runs, not here at click time.
     */
    public void onClick(DialogInterface dialog, int which) {
        activity.showDialog(2);
        new SsoSaveThread(this).start();
    }

}
