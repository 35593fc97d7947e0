/*
 * Base class for the receiving side of PolicyStatusCallback; a subclass supplies onConfigEvent.
 * The constructor attaches this object under the interface descriptor. This lets asInterface
 * return the object itself when the binder is in the same process, and wrap any other binder in a
 * PolicyStatusCallbackProxy. onTransact reads transaction 1 in the order the proxy writes it:
 * interface token, presence marker, then the status.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PolicyStatusCallbackStub extends Binder implements PolicyStatusCallback {

    public PolicyStatusCallbackStub() {
        attachInterface(this, "com.garsadex.vpn.client.service.mdm.IPolicyStatusCallback");
    }

    public static PolicyStatusCallback asInterface(IBinder iBinder) {
        // A null binder yields null rather than a proxy.
        if (iBinder == null)
            return null;
        else {
            IInterface iInterface = iBinder
                    .queryLocalInterface("com.garsadex.vpn.client.service.mdm.IPolicyStatusCallback");
            if (iInterface != null && iInterface instanceof PolicyStatusCallback)
                return (PolicyStatusCallback) iInterface;
            else
                return new PolicyStatusCallbackProxy(iBinder);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        boolean result = true;
        switch (code) {
        // Unknown codes go to Binder's default handling; where default sits in the switch does not
        // change which case matches.
        default:
            result = super.onTransact(code, data, reply, flags);
            break;

        case 1:
            // Throws SecurityException if the caller's token does not match the descriptor.
            data.enforceInterface("com.garsadex.vpn.client.service.mdm.IPolicyStatusCallback");
            PolicyStatus configExcuteStatus;
            // A 0 marker means the sender passed null, so onConfigEvent receives null.
            if (data.readInt() != 0)
                configExcuteStatus = PolicyStatus.CREATOR
                        .createFromParcel(data);
            else
                configExcuteStatus = null;
            onConfigEvent(configExcuteStatus);
            reply.writeNoException();
            break;
        // Answers the framework's descriptor query with the same string the constructor attaches.
        case INTERFACE_TRANSACTION:
            reply.writeString("com.garsadex.vpn.client.service.mdm.IPolicyStatusCallback");
            break;
        }
        return result;
    }
}
