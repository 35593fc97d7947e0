/*
 * Sends PolicyStatusCallback calls to a callback object in another process over Binder.
 * onConfigEvent writes the interface token, a 1 or 0 marker for whether a status is present, and
 * then the status itself. It then makes a blocking transaction with code 1, which the matching
 * stub decodes in the same order.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class PolicyStatusCallbackProxy implements PolicyStatusCallback {
    private IBinder remote;

    PolicyStatusCallbackProxy(IBinder iBinder) {
        remote = iBinder;
    }
    
    @Override
    public IBinder asBinder() {
        return remote;
    }
    
    @Override
    public void onConfigEvent(PolicyStatus configExcuteStatus) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IPolicyStatusCallback");
            if (configExcuteStatus != null) {
                data.writeInt(1);
                configExcuteStatus.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(1, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply.
            reply.readException();
        } finally {
            // Both parcels go back to the pool even when transact or readException throws.
            reply.recycle();
            data.recycle();
        }
    }
}
