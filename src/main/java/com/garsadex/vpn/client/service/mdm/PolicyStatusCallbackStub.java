package com.garsadex.vpn.client.service.mdm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder receiver for IPolicyStatusCallback. The descriptor string must match the one written by
 * PolicyStatusCallbackProxy.
 */
public abstract class PolicyStatusCallbackStub extends Binder implements PolicyStatusCallback {

    public PolicyStatusCallbackStub() {
        attachInterface(this, "com.garsadex.vpn.client.service.mdm.IPolicyStatusCallback");
    }

    /**
     * Returns the local object within the same process, skipping parceling; otherwise wraps the
     * binder in a proxy. Null stays null.
     */
    public static PolicyStatusCallback asInterface(IBinder iBinder) {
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
    public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
            throws RemoteException {
        boolean result = true;
        switch (i) {
        default:
            result = super.onTransact(i, parcel, parcel1, j);
            break;

        case 1:
            // Throws SecurityException if the caller wrote a different interface token. The layout
            // is a nonzero int followed by the PolicyStatus, or 0 for null.
            parcel.enforceInterface("com.garsadex.vpn.client.service.mdm.IPolicyStatusCallback");
            PolicyStatus configExcuteStatus;
            if (parcel.readInt() != 0)
                configExcuteStatus = PolicyStatus.CREATOR
                        .createFromParcel(parcel);
            else
                configExcuteStatus = null;
            onConfigEvent(configExcuteStatus);
            parcel1.writeNoException();
            break;
        case INTERFACE_TRANSACTION:
            parcel1.writeString("com.garsadex.vpn.client.service.mdm.IPolicyStatusCallback");
            break;
        }
        return result;
    }
}
