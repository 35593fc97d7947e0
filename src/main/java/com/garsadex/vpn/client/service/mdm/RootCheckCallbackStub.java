/*
 * Receiving-side base class for RootCheckCallback; a subclass implements onRootCheckResult. The
 * constructor registers this object under the descriptor, so asInterface returns it directly
 * within the same process and wraps other binders in RootCheckCallbackProxy. Transaction 1 is
 * decoded in the order the proxy writes it.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RootCheckCallbackStub extends Binder implements RootCheckCallback
{

    public RootCheckCallbackStub()
    {
        attachInterface( this, "com.garsadex.vpn.client.service.mdm.IRootCheckCallback" );
    }

    public static RootCheckCallback asInterface( IBinder iBinder )
    {
        // A null binder gives null rather than a proxy.
        if ( iBinder == null )
            return null;
        IInterface iInterface = iBinder.queryLocalInterface( "com.garsadex.vpn.client.service.mdm.IRootCheckCallback" );
        if ( iInterface != null && ( iInterface instanceof RootCheckCallback ) )
            return (RootCheckCallback) iInterface;
        else
            return new RootCheckCallbackProxy( iBinder );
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
        boolean flag = true;
        switch ( code )
        {
        default:
            // Unknown codes go to Binder's default handling, which sets the return value.
            flag = super.onTransact( code, data, reply, flags );
            break;

        case 1:
            // A token mismatch throws SecurityException before the int is read.
            data.enforceInterface( "com.garsadex.vpn.client.service.mdm.IRootCheckCallback" );
            onRootCheckResult( data.readInt() );
            // Writing no exception lets the proxy's readException return normally.
            reply.writeNoException();
            break;
            
        case INTERFACE_TRANSACTION:
            reply.writeString( "com.garsadex.vpn.client.service.mdm.IRootCheckCallback" );
            break;
            
        }
        return flag;
    }
}
