/*
 * Client-side proxy that sends onNewReportApp as a synchronous transaction holding only the
 * interface token and then waits for the stub's reply.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class NewReportAppCallbackProxy implements NewReportAppCallback
{
	private IBinder remote;
	
	NewReportAppCallbackProxy(IBinder remote)
	{
		this.remote = remote;
	}
	
	@Override
	public IBinder asBinder()
	{
		return this.remote;
	}
	
	@Override
	public void onNewReportApp() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken(NewReportAppCallbackStub.DESCRIPTOR);
			this.remote.transact(NewReportAppCallbackStub.ON_NEW_REPORT_APP_TRANSACTION, data, reply, 0);
			reply.readException();
		}
		finally
		{
			// Both parcels return to the pool even when transact or readException throws.
			reply.recycle();
			data.recycle();
		}
	}
	
}
