/*
 * Help screen for setting up an L2TP connection: it shows the real line's server address and, when
 * no password is saved, the user name and the formatted session id to enter. Its help, copy, done
 * and VPN-settings buttons get listeners that receive this activity.
 */
package com.garsadex.vpn.client.phone.resource;

import android.os.Bundle;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.connection.PptpVisitor;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.CredentialFormatter;

public class L2TPHelpActivity extends BaseActivity {

    int helpStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l2tp_help);
        setTitle(R.string.l2tp_need_l2tp);
        // Starts at 0 on every create.
        helpStep = 0;
        PptpVisitor l2tpVisitor = new PptpVisitor();
        String server = SystemConfiguration.getInstance().getRealLine().getAddress();
        String user = (String) SettingManager.getInstance().lookupSetting(
                "settings.userName");
        // The stored password is decrypted only to test whether one exists; it is never displayed
        // here.
        String password = CommonUtils
                .decryptString((String) SettingManager.getInstance().lookupSetting(
                        "settings.password"));
        // getTwfid goes through CredentialFormatter, and the result is both displayed and handed
        // to the copy listener.
        String identify = CredentialFormatter.format(
                SystemConfiguration.getInstance().getTwfid());
        ((TextView) findViewById(R.id.text_server)).setText(server);
        // without a saved password the session id is shown as the password
        if (password == null || password.length() == 0) {
            ((TextView) findViewById(R.id.text_username)).setText(user);
            ((TextView) findViewById(R.id.text_password)).setText(identify);
        }
        // The help listener also gets a new PptpVisitor, the same visitor type the PPTP screen
        // uses.
        findViewById(R.id.btn_help).setOnClickListener(
                new L2tpHelpActionListener(this, l2tpVisitor));
        findViewById(R.id.btn_copy).setOnClickListener(
                new L2tpCopyListener(this, identify));
        findViewById(R.id.btn_done).setOnClickListener(
                new L2tpCloseListener(this));
        findViewById(R.id.btn_config).setOnClickListener(
                new L2tpVpnSettingsListener(this));
    }

}
