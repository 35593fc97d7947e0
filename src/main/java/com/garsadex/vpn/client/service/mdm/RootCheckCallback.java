/*
 * Binder callback interface that carries the single int result of a root check.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.IInterface;
import android.os.RemoteException;

public interface RootCheckCallback extends IInterface
{
    public void onRootCheckResult( int root ) throws RemoteException;
}
