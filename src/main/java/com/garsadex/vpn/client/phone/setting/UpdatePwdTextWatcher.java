/*
 * Works out again whether UpdatePwdActivity's confirm button is enabled each time watched text
 * changes. Before that, it checks that a password change is allowed at all.
 */
package com.garsadex.vpn.client.phone.setting;

import android.text.Editable;
import android.text.TextWatcher;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.setting.utils.ToastUtils;
import com.garsadex.vpn.client.service.setting.UserSettingsHelper;

class UpdatePwdTextWatcher implements TextWatcher {

    UpdatePwdTextWatcher(final UpdatePwdActivity activity) {
        this.activity = activity;
    }

    final UpdatePwdActivity activity;

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A length is never negative, so oldPwdEnable is true even for an empty field. The button
        // therefore depends on the new and confirmation fields.
        boolean oldPwdEnable = (activity.oldPwdEdit.getText().length() >= 0);
        boolean newPwdEnable = (activity.newPwdEdit.getText().length() > 0);
        boolean repeatPwdEnable = (activity.confirmPwdEdit.getText().length() > 0);

        // When changes are not allowed, the toast shows on every keystroke and the button keeps
        // its previous state.
        if (!UserSettingsHelper.canChangePassword()) {
            ToastUtils.showToast(activity, activity
                    .getString(R.string.do_not_allow_to_change_the_password_now));
            return;
        }

        if (oldPwdEnable && newPwdEnable && repeatPwdEnable) {
            activity.confirmButton.setTextColor(activity.getResources().getColor(
                    R.color.white));
            activity.confirmButton.setEnabled(true);
        } else {
            activity.confirmButton.setTextColor(activity.getResources().getColor(
                    R.color.white));
            activity.confirmButton.setEnabled(false);
        }
    }

}
