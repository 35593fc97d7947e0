/*
 * Receiving side of the result-code callback: subclasses implement onCommandResult, and onTransact
 * unpacks incoming calls into it. The constructor registers this object under DESCRIPTOR. That
 * lets asInterface return the object itself when the binder is local, or a
 * CommandRespondCallbackProxy that marshals calls to another process.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class CommandRespondCallbackStub extends Binder implements CommandRespondCallback
{
	private static final String DESCRIPTOR = "com.garsadex.vpn.client.service.mdm.ICommandRespondCallback";

	public CommandRespondCallbackStub()
	{
		this.attachInterface(this, DESCRIPTOR);
	}

	public static CommandRespondCallback asInterface(IBinder obj)
	{
		if ((obj == null))
		{
			return null;
		}

		// queryLocalInterface finds the object passed to attachInterface only when obj is a binder
		// in this process. Otherwise it yields null and a proxy is built.
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (((iin != null)) && ((iin instanceof CommandRespondCallback)))
		{
			return ((CommandRespondCallback)iin);
		}

		return (new CommandRespondCallbackProxy(obj));
	}

	public IBinder asBinder()
	{
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
	{
		switch (code)
		{
			// Lets a peer ask which interface descriptor this binder serves.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onCommandResult:
			{
				// Rejects parcels whose token differs from DESCRIPTOR, then reads the int in the
				// same order the proxy wrote it.
				data.enforceInterface(DESCRIPTOR);
				int resultCode = data.readInt();
				this.onCommandResult(resultCode);
				reply.writeNoException();
				return true;
			}
		}

		// Unknown codes fall through to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}

	/**
	 * Shared with the proxy, which sends exactly this code for onCommandResult.
	 */
	static final int TRANSACTION_onCommandResult = (IBinder.FIRST_CALL_TRANSACTION + 0);

}
