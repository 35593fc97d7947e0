/*
 * Confirms success after a network release and shows no further logic. The title-bar icon and the
 * back button each get their own SuccessBackClickListener for this activity, so both controls lead
 * back the same way.
 */
package com.garsadex.vpn.client.phone;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;

public class NetPowerSuccessActivity extends BaseActivity {
    private ImageView successIcon;
    private Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.give_net_power_success);
        successIcon = (ImageView) findViewById(R.id.titlebar_iv_givepower_success);
        backButton = (Button) findViewById(R.id.bt_net_power_success_back);
        successIcon.setOnClickListener(new SuccessBackClickListener(this));
        backButton.setOnClickListener(new SuccessBackClickListener(this));

    }

}
