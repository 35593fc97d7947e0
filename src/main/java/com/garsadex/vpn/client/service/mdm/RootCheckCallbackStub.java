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

    /**
     * Same-process callers get the stub itself, remote ones a RootCheckCallbackProxy; null stays
     * null.
     */
    public static RootCheckCallback asInterface( IBinder iBinder )
    {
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
    public boolean onTransact( int i, Parcel parcel, Parcel parcel1, int j )
        throws RemoteException
    {
        boolean flag = true;
        switch ( i )
        {
        default:
            flag = super.onTransact( i, parcel, parcel1, j );
            break;

        case 1:
            // Throws SecurityException on a wrong interface token. The single int is passed
            // through unchanged.
            parcel.enforceInterface( "com.garsadex.vpn.client.service.mdm.IRootCheckCallback" );
            onRootCheckResult( parcel.readInt() );
            parcel1.writeNoException();
            break;
            
        // Lets a remote caller read this interface's descriptor.
        case INTERFACE_TRANSACTION:
            parcel1.writeString( "com.garsadex.vpn.client.service.mdm.IRootCheckCallback" );
            break;
            
        }
        return flag;
    }
}
