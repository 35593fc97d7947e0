/*
 * Handles the commit button of NetAuthorzationActivity. It first passes the two stored lock-phone
 * password prefs to MdmCommandRunner.clearPassword. It then reads the typed password and either
 * shows an error for empty input or hands the password to the activity's verifyPassword.
 */
package com.garsadex.vpn.client.phone;

import android.text.TextUtils;
import android.view.View;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.mdm.operation.MdmCommandRunner;
import com.garsadex.vpn.client.service.utils.EMMPrefs;

class CommitClickListener implements View.OnClickListener
{
    final NetAuthorzationActivity activity;
    
    CommitClickListener(NetAuthorzationActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        MdmCommandRunner.clearPassword(EMMPrefs.getString2(activity, "key.String.LOCK_PHONE_PASSWORD", ""));
        MdmCommandRunner.clearPassword(EMMPrefs.getString2(activity, "key.String.LOCK_PHONE_PASSWORD_LAST", ""));
        String inputPassword = activity.passwordInput.getText()
                .toString();
        // TextUtils.isEmpty treats both null and zero-length text as empty, so verifyPassword is
        // only reached with at least one character; input made only of spaces still passes.
        if (TextUtils.isEmpty(inputPassword))
        {
            activity.errorText.setVisibility(View.VISIBLE);
            activity.errorText.setText(activity.getResources()
                    .getString(R.string.net_power_password_can_not_null));
        }
        else
        {
            activity.verifyPassword(inputPassword);
        }
    }
    
}
