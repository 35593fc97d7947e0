/*
 * Client-side proxy that turns onNewAppPush into a synchronous Binder transaction. The transaction
 * carries only the interface token and goes to the stub's onTransact.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class NewAppPushCallbackProxy implements NewAppPushCallback
{
	private IBinder remote;
	
	NewAppPushCallbackProxy(IBinder remote)
	{
		this.remote = remote;
	}
	
	@Override
	public IBinder asBinder()
	{
		return this.remote;
	}
	
	@Override
	public void onNewAppPush() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken(NewAppPushCallbackStub.DESCRIPTOR);
			this.remote.transact(NewAppPushCallbackStub.ON_NEW_APP_PUSH_TRANSACTION, data, reply, 0);
			// Rethrows any exception the stub reported; otherwise it consumes the stub's
			// no-exception header.
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}
}
