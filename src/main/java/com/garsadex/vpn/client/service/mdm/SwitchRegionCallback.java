/*
 * Binder callback interface that reports a region switch from one int region to another, either
 * completed or failed; the proxy and stub map these to transaction codes 1 and 2.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.IInterface;
import android.os.RemoteException;

public interface SwitchRegionCallback extends IInterface
{

    void onRegionSwitched( int regionFrom, int regionTo )
            throws RemoteException;

    void onRegionSwitchFailed( int regionFrom, int regionTo )
            throws RemoteException;
}
