/*
 * Binder callback interface that delivers a single integer result code to a listener.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.IInterface;
import android.os.RemoteException;

public interface CommandRespondCallback extends IInterface
{
	public void onCommandResult(int resultCode) throws RemoteException;
}
