/*
 * Server-side stub for the push notification. Subclasses implement onNewAppPush, and onTransact
 * checks the interface token and then calls that method. asInterface returns the local object when
 * it is in the same process, and otherwise wraps the binder in a proxy.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class NewAppPushCallbackStub extends Binder implements NewAppPushCallback
{
	static final String DESCRIPTOR = "com.garsadex.vpn.client.service.mdm.INewAppPushCallback";
	/**
	 * Equals IBinder.FIRST_CALL_TRANSACTION. The descriptor, not this code, tells the three
	 * callback interfaces apart.
	 */
	static final int ON_NEW_APP_PUSH_TRANSACTION = 1;
	
	public NewAppPushCallbackStub()
	{
		this.attachInterface(this, DESCRIPTOR);
	}
	
	/**
	 * Cast an IBinder object into an com.garsadex.vpn.client.service.mdm.INewAppPushCallback interface, generating a
	 * proxy if needed.
	 */
	public static NewAppPushCallback asInterface(IBinder obj)
	{
		if ((obj == null))
		{
			return null;
		}
		// This is non-null only when obj is a stub in this process; calls then go straight to it
		// with no marshalling.
		IInterface iin = (IInterface)obj.queryLocalInterface(DESCRIPTOR);
		if (((iin != null) && (iin instanceof NewAppPushCallback)))
		{
			return ((NewAppPushCallback)iin);
		}
		return new NewAppPushCallbackProxy(obj);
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
		case ON_NEW_APP_PUSH_TRANSACTION:
		{
			data.enforceInterface(DESCRIPTOR);
			onNewAppPush();
			reply.writeNoException();
			return true;
		}
		default:
			break;
		}
		return super.onTransact(code, data, reply, flags);
	}
}
