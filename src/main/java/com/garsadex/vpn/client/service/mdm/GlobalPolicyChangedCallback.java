/*
 * Binder callback without arguments, signalling that a global policy changed.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.IInterface;
import android.os.RemoteException;

public interface GlobalPolicyChangedCallback extends IInterface
{
    void onGlobalPolicyChanged() throws RemoteException;
}
