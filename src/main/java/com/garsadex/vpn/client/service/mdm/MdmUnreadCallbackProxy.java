/*
 * Client-side half of the unread-count callback: it writes the interface token and the count into
 * a Parcel and sends them through the remote binder to the stub's onTransact, which reads them
 * back in the same order.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class MdmUnreadCallbackProxy implements MdmUnreadCallback
{
	private IBinder remote;
	
	MdmUnreadCallbackProxy(IBinder remote)
	{
		this.remote = remote;
	}
	
	@Override
	public IBinder asBinder()
	{
		return this.remote;
	}
	
	@Override
	public void onUnreadCountChanged(int unreadCount) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken(MdmUnreadCallbackStub.DESCRIPTOR);
			data.writeInt(unreadCount);
			// Flags 0 make this a synchronous call that blocks until the remote side replies.
			this.remote.transact(MdmUnreadCallbackStub.ON_UNREAD_COUNT_CHANGED_TRANSACTION, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}
	
}
