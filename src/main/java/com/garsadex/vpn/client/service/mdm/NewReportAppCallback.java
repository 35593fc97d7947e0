/*
 * Binder callback interface with one notification that takes no arguments; any call may throw
 * RemoteException.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.IInterface;
import android.os.RemoteException;

public interface NewReportAppCallback extends IInterface
{
	public void onNewReportApp() throws RemoteException;
}
