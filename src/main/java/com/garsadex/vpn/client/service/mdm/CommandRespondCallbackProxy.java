/*
 * Client side of the result-code callback. It wraps a remote IBinder, writes the interface token
 * and the code into a Parcel, and sends the call synchronously. It then rethrows any exception
 * that the receiving stub wrote into the reply.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class CommandRespondCallbackProxy implements CommandRespondCallback
{
	private IBinder mRemote;

	CommandRespondCallbackProxy(IBinder remote)
	{
		mRemote = remote;
	}

	public IBinder asBinder()
	{
		return mRemote;
	}

	public void onCommandResult(int resultCode) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			// The token must equal the stub's DESCRIPTOR, or enforceInterface on the receiving
			// side rejects the call.
			data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.ICommandRespondCallback");
			data.writeInt(resultCode);
			// Flags of 0 make this a two-way call, so transact waits until the remote onTransact
			// has filled the reply.
			mRemote.transact(CommandRespondCallbackStub.TRANSACTION_onCommandResult, data, reply, 0);
			reply.readException();
		}
		finally
		{
			// Both parcels go back to the pool even when transact or readException throws.
			reply.recycle();
			data.recycle();
		}
	}
}
