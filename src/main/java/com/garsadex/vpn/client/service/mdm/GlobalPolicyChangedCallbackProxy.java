/*
 * Client side of the policy-changed callback. It wraps a remote IBinder and sends a synchronous
 * call whose parcel holds only the interface token. Then it rethrows any exception the receiving
 * stub wrote back.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class GlobalPolicyChangedCallbackProxy implements GlobalPolicyChangedCallback
{
    private IBinder mRemote;

    GlobalPolicyChangedCallbackProxy(IBinder remote)
    {
        mRemote = remote;
    }

    public IBinder asBinder()
    {
        return mRemote;
    }

    public void onGlobalPolicyChanged() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            // Must match the stub's DESCRIPTOR for enforceInterface to accept the call; no other
            // data follows.
            data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IGlobalPolicyChangedCallback");
            // Flags of 0 make the call two-way, so the reply is filled before readException runs.
            mRemote.transact(GlobalPolicyChangedCallbackStub.TRANSACTION_onGlobalPolicyChanged, data, reply, 0);
            reply.readException();
        }
        finally
        {
            // Recycled in finally so the pooled parcels are released even if the call throws.
            reply.recycle();
            data.recycle();
        }
    }
}
