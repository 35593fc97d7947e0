/*
 * Server-side half of the unread-count callback. Subclasses implement onUnreadCountChanged, and
 * onTransact decodes each incoming transaction and dispatches it to that method. asInterface gives
 * callers one of two things: the local object itself when it lives in the same process, or a proxy
 * that reaches it over Binder.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class MdmUnreadCallbackStub extends Binder implements MdmUnreadCallback
{
	static final String DESCRIPTOR = "com.garsadex.vpn.client.service.mdm.IMdmUnreadCallback";
	static final int ON_UNREAD_COUNT_CHANGED_TRANSACTION = 1;
	
	public MdmUnreadCallbackStub()
	{
		// Registering under DESCRIPTOR lets queryLocalInterface return this object directly to
		// callers in the same process.
		this.attachInterface(this, DESCRIPTOR);
	}
	
	/**
	 * Cast an IBinder object into an com.garsadex.vpn.client.service.mdm.IMdmUnreadCallback interface, generating a
	 * proxy if needed.
	 */
	public static MdmUnreadCallback asInterface(IBinder obj)
	{
		if ((obj == null))
		{
			return null;
		}
		IInterface iin = (IInterface)obj.queryLocalInterface(DESCRIPTOR);
		if (((iin != null) && (iin instanceof MdmUnreadCallback)))
		{
			return ((MdmUnreadCallback)iin);
		}
		return new MdmUnreadCallbackProxy(obj);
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
			reply.writeString(DESCRIPTOR);
			return true;
		}
		case ON_UNREAD_COUNT_CHANGED_TRANSACTION:
		{
			// Throws SecurityException if the caller's interface token does not match DESCRIPTOR.
			data.enforceInterface(DESCRIPTOR);
			int _arg0 = data.readInt();
			this.onUnreadCountChanged(_arg0);
			// The proxy's readException consumes this header.
			reply.writeNoException();
			return true;
		}
		default:
			break;
		}
		return super.onTransact(code, data, reply, flags);
	}
}
