/*
 * Gates a network release behind a password check and shows the device ID from the MDM "device_id"
 * value. When the commit button is pressed, the entered text goes to verifyPassword. That method
 * decrypts two stored passwords, the previous one and the current one, and compares the input
 * against each. On a match it runs releaseNetPower, schedules an ActivityMonitor check, opens
 * NetPowerSuccessActivity and closes this screen. On a mismatch it shows an error and clears the
 * field.
 */
package com.garsadex.vpn.client.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.service.mdm.operation.MdmCommandRunner;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.l3vpn.service.ActivityMonitor;

public class NetAuthorzationActivity extends BaseActivity {
    private TextView udidText;
    private ImageView leftIcon;
    private Button commitButton;
    EditText passwordInput;
    private OpenWifiHelper wifiHelper;
    TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_net_power);
        leftIcon = (ImageView) findViewById(R.id.titlebar_iv_left_netpower);
        errorText = (TextView) findViewById(R.id.show_error_tv);
        udidText = (TextView) findViewById(R.id.show_udid_tv);
        passwordInput = (EditText) findViewById(R.id.net_pwd_et);
        commitButton = (Button) findViewById(R.id.net_power_commit_bt);
        // The watcher and click listeners get this activity, so they can reach its package-private
        // fields and verifyPassword.
        PasswordTextWatcher pswTextWatcher = new PasswordTextWatcher(this);
        passwordInput.addTextChangedListener(pswTextWatcher);
        wifiHelper = new OpenWifiHelper(this);
        udidText.setText(MdmManager.getValue("device_id"));
        leftIcon.setOnClickListener(new NetPowerBackClickListener(this));
        commitButton.setOnClickListener(new CommitClickListener(this));

    }

    /**
     * The previous password is tried first, then the current one. A stored value that decrypts to
     * an empty string is skipped, so an empty entry can never match a missing password.
     */
    final void verifyPassword(String psw) {
        String localPsw = MdmCommandRunner.decrypt(EMMPrefs.getString2(this, "key.String.LOCK_PHONE_PASSWORD", ""));
        String lastPwd = MdmCommandRunner.decrypt(EMMPrefs.getString2(this, "key.String.LOCK_PHONE_PASSWORD_LAST", ""));
        if (!lastPwd.equals("") && lastPwd.equals(psw)) {// 锁机后上一次的密码比较
            Log.logInfo("NetAuthorzationActivity", "trouble removal success with last password");
            releaseNetPower();
            // The delay is 300 * 1000L, which is 300000.
            ActivityMonitor.getInstance().scheduleCheck(300 * 1000L);
            startActivity(new Intent(this, NetPowerSuccessActivity.class));
            finish();
        } else if (!localPsw.equals("") && localPsw.equals(psw)) {// 比较本地新的密码
            Log.logInfo("NetAuthorzationActivity", "trouble removal success with right password");
            releaseNetPower();
            ActivityMonitor.getInstance().scheduleCheck(300 * 1000L);
            startActivity(new Intent(this, NetPowerSuccessActivity.class));
            finish();
        } else {
            // A wrong entry leaves the screen open, shows the error text and empties the field for
            // the next attempt.
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(getResources().getString(R.string.net_power_password_error));
            passwordInput.setText("");
        }
    }

    /**
     * The helper is put into watching mode before a new password is generated and the release is
     * broadcast.
     */
    public void releaseNetPower() {
        wifiHelper.setWatching(true);
        wifiHelper.generatePassword();
        wifiHelper.broadcastTroubleRemoval();
    }
}
