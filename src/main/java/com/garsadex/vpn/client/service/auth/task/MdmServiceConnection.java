/*
 * Tracks the MDM service binding for the presenter. It sets presenter.mdmHelper to the binder's
 * interface on connect and back to null on disconnect, so any code reading mdmHelper must handle
 * null.
 */
package com.garsadex.vpn.client.service.auth.task;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garsadex.vpn.client.service.mdm.MdmManagerStub;

class MdmServiceConnection implements ServiceConnection {

    final AuthPresenter presenter;

    MdmServiceConnection(AuthPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        presenter.mdmHelper = MdmManagerStub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing the reference keeps the presenter from calling into a service that is no longer
        // connected.
        presenter.mdmHelper = null;
    }
}
