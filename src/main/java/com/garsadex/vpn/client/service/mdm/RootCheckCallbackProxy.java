/*
 * Client-side Binder proxy for RootCheckCallback. onRootCheckResult writes the interface token and
 * the int, makes a blocking transaction with code 1, and rethrows any exception the remote side
 * reported.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class RootCheckCallbackProxy implements RootCheckCallback
{
    
    private IBinder remote;

    RootCheckCallbackProxy(IBinder iBinder) {
        remote = iBinder;
    }

    @Override
    public void onRootCheckResult(int root) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IRootCheckCallback");
            data.writeInt( root );

            remote.transact( 1, data, reply, 0 );
            reply.readException();
        } finally {
            // The parcels are recycled even when transact or readException throws.
            reply.recycle();
            data.recycle();
        }        
        
    }

    @Override
    public IBinder asBinder() 
    {
        return remote;
    }

}
