/*
 * Stand-in for the hidden platform API android.net.vpn (removed after Android 4): the interface of the VPN
 * service that VpnManager.bindVpnService connects to. Stub.asInterface turns the binder handed to
 * onServiceConnected back into the service; the stand-in service runs in the app's own process, so only the
 * local interface is looked up.
 */
package android.net.vpn;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IVpnService extends IInterface {

	/** Starts connecting the profile; the outcome arrives as connectivity broadcasts. */
	boolean connect(VpnProfile profile, String username, String password) throws RemoteException;

	/** Tears down the active connection and broadcasts IDLE for it. */
	void disconnect() throws RemoteException;

	/** Broadcasts the current state of the profile. */
	void checkStatus(VpnProfile profile) throws RemoteException;

	abstract class Stub extends Binder implements IVpnService {
		private static final String DESCRIPTOR = "android.net.vpn.IVpnService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IVpnService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (IVpnService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
