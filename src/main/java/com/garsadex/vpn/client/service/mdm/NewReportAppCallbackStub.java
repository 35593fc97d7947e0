/*
 * Server-side stub for the report notification. Subclasses implement onNewReportApp, which
 * onTransact invokes after the interface token has been checked. asInterface either returns the
 * local object directly or wraps a remote binder in a proxy.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class NewReportAppCallbackStub extends Binder implements NewReportAppCallback
{
	static final String DESCRIPTOR = "com.garsadex.vpn.client.service.mdm.INewReportAppCallback";
	static final int ON_NEW_REPORT_APP_TRANSACTION = 1;
	
	public NewReportAppCallbackStub()
	{
		this.attachInterface(this, DESCRIPTOR);
	}
	
	/**
	 * Cast an IBinder object into an com.garsadex.vpn.client.service.mdm.INewReportAppCallback interface,
	 * generating a proxy if needed.
	 */
	public static NewReportAppCallback asInterface(IBinder obj)
	{
		// A null binder gives a null callback, so callers must check the result.
		if ((obj == null))
		{
			return null;
		}
		IInterface iin = (IInterface)obj.queryLocalInterface(DESCRIPTOR);
		if (((iin != null) && (iin instanceof NewReportAppCallback)))
		{
			return ((NewReportAppCallback)iin);
		}
		return new NewReportAppCallbackProxy(obj);
	}
	
	@Override
	public IBinder asBinder()
	{
		return this;
	}
	
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
	{
		switch (code)
		{
		case INTERFACE_TRANSACTION:
		{
			// Answers descriptor queries, such as getInterfaceDescriptor called on the proxy's
			// binder.
			reply.writeString(DESCRIPTOR);
			return true;
		}
		case ON_NEW_REPORT_APP_TRANSACTION:
		{
			data.enforceInterface(DESCRIPTOR);
			this.onNewReportApp();
			reply.writeNoException();
			return true;
		}
		default:
			break;
		}
		// Other codes go to Binder's own handling of its built-in system transactions.
		return super.onTransact(code, data, reply, flags);
	}
}
