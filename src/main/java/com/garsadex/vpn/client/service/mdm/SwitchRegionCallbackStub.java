/*
 * Receiving-side base class for SwitchRegionCallback; a subclass implements both methods. The
 * constructor attaches this object under the descriptor, so asInterface returns it directly within
 * the same process and wraps other binders in SwitchRegionCallbackProxy. For codes 1 and 2,
 * onTransact reads regionFrom before regionTo, matching the order the proxy writes them.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SwitchRegionCallbackStub extends Binder implements SwitchRegionCallback
{
    public SwitchRegionCallbackStub()
    {
        attachInterface( this, "com.garsadex.vpn.client.service.mdm.ISwitchRegionCallback" );
    }

    public static SwitchRegionCallback asInterface( IBinder iBinder )
    {
        if ( iBinder == null )
        {
            // A null binder gives null rather than a proxy.
            return null;
        }
        IInterface iInterface = iBinder.queryLocalInterface( "com.garsadex.vpn.client.service.mdm.ISwitchRegionCallback" );
        if ( iInterface != null && iInterface instanceof SwitchRegionCallback )
            return (SwitchRegionCallback) iInterface;
        else
            return new SwitchRegionCallbackProxy( iBinder );
    }

    @Override
    public IBinder asBinder()
    {
        return this;
    }

    @Override
    public boolean onTransact( int code, Parcel data, Parcel reply, int flags )
            throws RemoteException
    {
        boolean ret = true;
        switch ( code )
        {
            case 1:
            {
                // Throws SecurityException if the sender used another descriptor.
                data.enforceInterface( "com.garsadex.vpn.client.service.mdm.ISwitchRegionCallback" );
                // The read order must match the proxy's write order; reading regionTo first would
                // swap the two regions.
                int regionFrom = data.readInt();
                int regionTo = data.readInt();
                onRegionSwitched( regionFrom, regionTo );
                reply.writeNoException();
                ret = true;
            }
                break;

            case 2:
            {

                // Same layout as code 1; only the method called differs.
                data.enforceInterface( "com.garsadex.vpn.client.service.mdm.ISwitchRegionCallback" );
                int regionFrom = data.readInt();
                int regionTo = data.readInt();
                onRegionSwitchFailed( regionFrom, regionTo );
                reply.writeNoException();
                ret = true;
            }
                break;

            case INTERFACE_TRANSACTION:
            {
                reply.writeString( "com.garsadex.vpn.client.service.mdm.ISwitchRegionCallback" );
                break;
            }
            // Any other code goes to Binder's default handling, which decides the return value.
            default:
            {
                ret = super.onTransact( code, data, reply, flags );
            }
        }
        return ret;
    }
}
