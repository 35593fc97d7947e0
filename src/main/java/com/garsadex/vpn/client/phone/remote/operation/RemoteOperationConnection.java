package com.garsadex.vpn.client.phone.remote.operation;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garsadex.vpn.client.service.mdm.MdmManagerStub;
import com.garsadex.vpn.client.service.mdm.IMdmManager;

/**
 * Binding of a remote-operation screen to the MDM service, which sends the results.
 */
final class RemoteOperationConnection implements ServiceConnection {
    volatile IMdmManager service;

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = MdmManagerStub.asInterface(binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }
}
