package com.garsadex.vpn.client.service.mdm;

import android.app.Activity;
import android.os.Bundle;

import com.garsadex.vpn.client.service.mdm.operation.MdmOperation;

public class MdmPolicyActivity extends Activity {

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Starts the device-admin request, then hides and closes this activity immediately.
        MdmOperation.requestDeviceAdmin(this);
        setVisible(false);
        finish();
    }

}
