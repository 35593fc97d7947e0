/*
 * Client-side Binder proxy for SwitchRegionCallback. Both methods write the interface token, then
 * regionFrom and regionTo in that order, make a blocking call, and rethrow any exception the
 * remote side reported. They differ only in the transaction code, 1 for a completed switch and 2
 * for a failed one, which the stub uses to pick the method.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class SwitchRegionCallbackProxy implements SwitchRegionCallback
{
    private IBinder remote;

    SwitchRegionCallbackProxy( IBinder iBinder )
    {
        remote = iBinder;
    }

    @Override
    public IBinder asBinder()
    {
        return remote;
    }

    @Override
    public void onRegionSwitched( int regionFrom, int regionTo ) throws RemoteException
    {

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken( "com.garsadex.vpn.client.service.mdm.ISwitchRegionCallback" );
            data.writeInt( regionFrom );
            data.writeInt( regionTo );

            // Code 1 is dispatched to onRegionSwitched by the stub.
            remote.transact( 1, data, reply, 0 );
            reply.readException();
        }
        finally
        {
            // The parcels are recycled even when the call throws.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onRegionSwitchFailed( int regionFrom, int regionTo ) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken( "com.garsadex.vpn.client.service.mdm.ISwitchRegionCallback" );
            data.writeInt( regionFrom );
            data.writeInt( regionTo );

            // Code 2 is dispatched to onRegionSwitchFailed; swapping the codes would swap success
            // and failure at the receiver.
            remote.transact( 2, data, reply, 0 );
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }
}
