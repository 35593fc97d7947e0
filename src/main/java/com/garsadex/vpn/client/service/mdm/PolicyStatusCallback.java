/*
 * Callback interface that passes a PolicyStatus object through onConfigEvent; any call may throw
 * RemoteException.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.IInterface;
import android.os.RemoteException;

public interface PolicyStatusCallback extends IInterface
{
	public void onConfigEvent(PolicyStatus policyStatus) throws RemoteException;
	
}
