/*
 * Binder stub that attaches itself under the interface descriptor, answers the interface query
 * with that descriptor, and maps transaction code 1 to silentLogin.
 */
package com.garsadex.vpn.client.phone.keeplive.startup;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SilentLoginStub extends Binder implements SilentLoginManager {
	
	public SilentLoginStub() {
		this.attachInterface(this, "com.garsadex.vpn.client.phone.keeplive.startup.ISilentLoginManager");
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {

		case INTERFACE_TRANSACTION: {
			reply.writeString("com.garsadex.vpn.client.phone.keeplive.startup.ISilentLoginManager");
			return true;
		}

		case 1: {
			// Rejects a parcel whose interface token differs from the descriptor; the call takes
			// no arguments, so only a no-exception marker is written back.
			data.enforceInterface("com.garsadex.vpn.client.phone.keeplive.startup.ISilentLoginManager");

			this.silentLogin();
			reply.writeNoException();

			return true;
		}

		}
		return super.onTransact(code, data, reply, flags);
	}

}
