/*
 * Binder callback interface that carries one int, the unread count, to a listener; any call may
 * throw RemoteException.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.IInterface;
import android.os.RemoteException;

public interface MdmUnreadCallback extends IInterface
{
	public void onUnreadCountChanged(int unreadCount) throws RemoteException;
}
