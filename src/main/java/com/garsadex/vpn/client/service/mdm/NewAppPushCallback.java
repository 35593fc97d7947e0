/*
 * Binder callback interface with a single notification that takes no arguments; any call may throw
 * RemoteException.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.IInterface;
import android.os.RemoteException;

public interface NewAppPushCallback extends IInterface
{
	public void onNewAppPush() throws RemoteException;
}
