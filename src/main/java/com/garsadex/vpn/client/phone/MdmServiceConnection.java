/*
 * Tracks the binding to the Mdm service for BaseAuthActivity, keeping mdmServiceBound and
 * mdmService in step with the connection's state.
 */
package com.garsadex.vpn.client.phone;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garsadex.vpn.client.service.mdm.MdmManagerStub;

class MdmServiceConnection implements ServiceConnection {
    final BaseAuthActivity activity;

    MdmServiceConnection(BaseAuthActivity baseAuthActivity) {
        this.activity = baseAuthActivity;
    }

    @Override // android.content.ServiceConnection
    public void onServiceDisconnected(ComponentName componentName) {
        this.activity.mdmServiceBound = false;
        this.activity.mdmService = null;
    }

    @Override // android.content.ServiceConnection
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.mdmServiceBound = true;
        // checkMdm runs only with a non-null service and only while mdmCheckDone is false, so a
        // rebind after a completed check skips it.
        this.activity.mdmService = MdmManagerStub.asInterface(iBinder);
        if (this.activity.mdmService != null && !this.activity.mdmCheckDone) {
            this.activity.checkMdm();
        }
    }
}
