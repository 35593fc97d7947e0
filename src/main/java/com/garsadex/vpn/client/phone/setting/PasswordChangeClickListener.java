/*
 * Handles the confirm button of the change-password dialog. It collects the old, new and repeated
 * passwords from the dialog's fields. It then either reports a mismatch, or shows dialog id 2 and
 * hands the change to a PasswordChangeThread, which reports back through the activity's handler.
 */
package com.garsadex.vpn.client.phone.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

class PasswordChangeClickListener implements DialogInterface.OnClickListener {

    PasswordChangeClickListener(final SettingListActivity activity) {
        this.activity = activity;
    }

    final SettingListActivity activity;

    public void onClick(DialogInterface dialog, int which) {
        final EditText oldPasswdEdit = (EditText) ((AlertDialog) dialog)
                .findViewById(R.id.currentPasswdTextField);
        String oldPassword;

        final SettingManager settingManager = SettingManager.getInstance();
        // The default is an Integer 0, and equals(1) compares against a boxed Integer 1. So only
        // an Integer 1 stored under this key selects the stored password; a value such as the
        // string "1" does not.
        final Object needShowPswStrategy = settingManager.getGlobal("need_show_psw_strategy", Integer.valueOf(0));

        // the stored password is used when the password strategy dialog is shown
        if (needShowPswStrategy.equals(1)) {
            oldPassword = (String) settingManager.getGlobal("user_password", "");
        } else {
            oldPassword = oldPasswdEdit.getText().toString();
        }

        final String newPassword = ((EditText) ((AlertDialog) dialog)
                .findViewById(R.id.newPasswdTextField)).getText().toString();
        final String newPasswordAgain = ((EditText) ((AlertDialog) dialog)
                .findViewById(R.id.confirmPasswdTextField)).getText().toString();

        // The comparison is exact and case-sensitive: "abc" against "abC" fails and shows the
        // mismatch message. That message's button goes through PasswordMismatchListener to show
        // dialog id 4.
        if (!newPassword.equals(newPasswordAgain)) {
            Log.logWarn("SettingListActivity", "Failed modifying password.");
            activity.showMessageDialog(
                    activity.getText(R.string.user_pswd_edit_error_comfirm_pwd_fail),
                    new PasswordMismatchListener(this));
        } else {
            activity.showDialog(2);
            new PasswordChangeThread(this, newPassword, oldPassword).start();
        }

    }

}
