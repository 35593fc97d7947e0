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
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IRootCheckCallback");
            parcel.writeInt( root );

            // Blocking call with code 1, matching the stub. readException rethrows a remote
            // exception, and both parcels are recycled in finally.
            remote.transact( 1, parcel, parcel1, 0 );
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }        
        
    }

    @Override
    public IBinder asBinder() 
    {
        return remote;
    }

}
