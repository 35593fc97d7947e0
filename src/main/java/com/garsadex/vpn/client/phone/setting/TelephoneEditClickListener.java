/*
 * Confirm button of the telephone dialog. It validates the trimmed number, then either shows the
 * invalid-number message or shows dialog id 2 and starts a TelephoneUpdateThread.
 */
package com.garsadex.vpn.client.phone.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.garsadex.vpn.client.awork.std.R;

class TelephoneEditClickListener implements DialogInterface.OnClickListener {
    
    TelephoneEditClickListener(final SettingListActivity activity) {
        this.activity = activity;
    }
    
    final SettingListActivity activity;

    public void onClick(DialogInterface dialog, int which) {
        final AlertDialog alert = (AlertDialog) dialog;
        final EditText telText = (EditText) alert.findViewById(R.id.telEditText);
        String telephone = telText.getText().toString().trim();
        // must contain 8 ~ 20 digits and optional prefix
        final String telRegex = "^((\\(\\d{1,9}\\))|(\\+\\d{1,9})|(\\d{1,9}\\-))?\\d{8,20}$"; 

        if (!telephone.matches(telRegex)) {
            activity.showMessageDialog(activity.getString(R.string.user_tel_edit_error_invalid), new InvalidTelephoneListener(this));
        } else {
            activity.showDialog(2);
            new TelephoneUpdateThread(this, telephone).start();
        }
    }

}
