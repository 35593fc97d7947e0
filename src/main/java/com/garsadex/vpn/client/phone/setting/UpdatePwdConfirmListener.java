/*
 * Confirm button of UpdatePwdActivity. It starts the password update only when the new and
 * confirmation fields match exactly.
 */
package com.garsadex.vpn.client.phone.setting;

import android.view.View;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.setting.utils.ToastUtils;

class UpdatePwdConfirmListener implements View.OnClickListener {

    UpdatePwdConfirmListener(final UpdatePwdActivity activity) {
        this.activity = activity;
    }

    final UpdatePwdActivity activity;

    public void onClick(View v) {
        String pwCheck = activity.newPwdEdit.getText().toString();
        String pwConCheck = activity.confirmPwdEdit.getText().toString();

        if (pwCheck.equals(pwConCheck)) {
            activity.startUpdatePassword();
        } else {
            ToastUtils.showToast(activity, activity
                    .getString(R.string.passwords_do_not_match));
            // On a mismatch, both fields are emptied after the toast so the pair must be typed
            // again. The old-password field keeps its text.
            activity.newPwdEdit.setText("");
            activity.confirmPwdEdit.setText("");
        }
    }

}
