/*
 * Runs RdpConn operations on the looper thread by translating message codes into method calls. The
 * lifecycle codes 0, 1, 3, 5 and 6 (connect, reconnect, disconnect, orientation switch, close)
 * first drop any queued input, activation, tray and resolution-timeout messages. This keeps stale
 * work from running against the changed connection. The other codes are forwarded to conn without
 * touching the queue. Code 14 carries a native error type: type 1 leads to a conditional
 * disconnect and type 2 to a client release.
 */
package com.garsadex.vpn.rdp.proto;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garsadex.vpn.client.rdp.RdpManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

public class ConnHandler extends Handler
{
    private RdpConn conn = null;

    public ConnHandler( Looper looper, RdpConn conn )
    {
        super( looper );
        this.conn = conn;
    }

    @Override
    public void handleMessage( Message msg )
    {
        switch ( msg.what )
        {
        case 0:
        {
            clearPendingMessages();
            conn.connect( msg.arg1 );
            break;
        }
        case 1:
        {
            clearPendingMessages();
            conn.reconnect( msg.arg1 );
            break;
        }
        case 3:
        {
            clearPendingMessages();
            conn.disconnect();
            break;
        }
        case 6:
        {
            clearPendingMessages();
            conn.close();
            break;
        }
        case 5:
        {
            clearPendingMessages();
            conn.switchOrient( msg.arg1, msg.arg2 );
            break;
        }
        case 13:
        {
            conn.onReQueryConfFinish( msg.getData() );
            break;
        }
        case 2:
        {
            conn.sendInput( msg.getData() );
            break;
        }
        case 8:
        {
            conn.onActive();
            break;
        }
        case 9:
        {
            conn.onDeactive();
            break;
        }
        case 21:
        {
            conn.onDrawTrayView();
            break;
        }
        case 20:
        {
            conn.onSrapResolutionTimeout();
            break;
        }
        case 14:
        {
            handleJniError( msg.arg1 );
            break;
        }
        default:
        {
            Log.logError( "RdpConnHandler",
                    "rdpconn handle unkown msgtype:" + msg.what );
            break;
        }
        }
    }

    /**
     * Only the transient codes 20, 21, 2, 8 and 9 are removed. Lifecycle, result (13) and error
     * (14) messages stay queued, so a pending connect or close is never lost.
     */
    public void clearPendingMessages()
    {
        removeMessages( 20 );
        removeMessages( 21 );
        removeMessages( 2 );
        removeMessages( 8 );
        removeMessages( 9 );
    }
    
    /**
     * If a connect, reconnect or disconnect is already queued, that message takes over and nothing
     * is done here. Otherwise the status is set to 0x40000000, the same value ConnThread reports
     * on failure, before disconnecting.
     */
    private void disconnectIfIdle()
    {
        clearPendingMessages();

        // do disconnect operation only when there's no other pending
        // disconnect, connect or reconnect message
        if ( !( hasMessages( 3 )
                || hasMessages( 0 ) || hasMessages( 1 ) ) )
        {
            conn.changeStatus( 0x40000000 );
            conn.disconnect();
        }
    }

    private void restartClient()
    {
        // Releases the client through RdpManager instead of touching conn directly.
        RdpManager.getInstance().requestRelease();
    }

    private void handleJniError( int errType )
    {
        Log.logError( "RdpConnHandler", "jni accur exception, type:" + errType );
        // Types other than 1 and 2 are only logged.
        switch (errType) {
            case 1:
                disconnectIfIdle();
                break;
            case 2:
                restartClient();
                break;
            default:
                break;
        }
    }
}
