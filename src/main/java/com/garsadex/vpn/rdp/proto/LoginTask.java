/*
 * Performs one login on a background thread for a chosen RdpProtocol, using its own RdpSocket. The
 * steps run in a fixed order: connect, handshake, sendRequest, then runHandshake. Progress states
 * 0x21000000 + 0, 1 and 2 are posted as what=1 before each network step. The session bundle,
 * filled in by runHandshake or still holding the default error from startLogin, is posted as
 * what=13. Failures are only logged. The result message and socket close happen on every path.
 */
package com.garsadex.vpn.rdp.proto;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garsadex.vpn.client.rdp.RdpEnvironment;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.IOException;

class LoginTask implements Runnable
{
    final RdpProtocol protocol;
    
    RdpSocket socket;
    private Bundle bundle = null;
    private RdpEnvironment request = null;
    private Handler handler = null;
    public LoginTask( RdpProtocol rdpProto, Bundle sessionBundle,
            RdpEnvironment request, Handler uiHandler )
    {
        this.protocol = rdpProto;
        this.socket = null;
        this.bundle = null;
        this.request = null;
        this.handler = null;
        
        this.socket = new RdpSocket();
        this.bundle = sessionBundle;
        this.request = request;
        this.handler = uiHandler;
    }
    
    /**
     * The handler is cleared only when the caller passes the same handler, so a null sender leaves
     * it attached. A LoginStopThread is started for this task in every case.
     */
    public void detachHandler( Handler sender )
    {
        if( sender != null && sender.equals( handler ) )
        {
            handler = null;
        }
        new LoginStopThread( this ).start();
    }

    @Override
    public void run()
    {
        // Both values are read before any network work. "useRdp" defaults to false when it is
        // absent.
        int rcId = bundle.getInt( "rcid" );
        boolean isRdpFiled=bundle.getBoolean("useRdp", false);
        Log.logInfo( "TsComm", "devuser bundle.getBoolean = "+isRdpFiled );
        try
        {
            sendState( 0 );
            socket.connect( request.getServerAddress() );

            sendState( 1 );
            protocol.handshake( socket, request );

            sendState( 2 );
            protocol.sendRequest( socket, request, rcId, isRdpFiled );

            protocol.runHandshake( bundle, socket, request, handler );
        }
        catch ( IOException ioe )
        {
            Log.logErrorThrowable( "TsComm", "IOException", ioe );
        }
        catch ( RdpException rdpExc )
        {
            Log.logErrorThrowable( "TsComm", "RdpException", rdpExc );
        }
        catch ( Exception exc )
        {
            Log.logErrorThrowable( "TsComm", "Exception", exc );
        }
        finally
        {
            // The bundle is posted even after a failure, so the receiver must check its "error"
            // entry rather than assume success.
            sendResult( bundle );
            socket.close();
        }
    }

    private void sendState( int state )
    {
        Message msg = Message.obtain();
        msg.what = 1;
        // Example: state 2 (request sent) becomes arg1 0x21000002.
        msg.arg1 = 0x21000000 + state;
        msg.obj = null;
        msg.setData( bundle );
        // The field is read once into a local, so a concurrent detachHandler that sets it to null
        // cannot slip in between the check and the send.
        Handler target = handler;
        if( target != null)
        {
            target.sendMessage( msg );
        }
    }

    /**
     * 发送接收到的信息到handler
     */
    private void sendResult( Bundle result )
    {
        Message msg = Message.obtain();
        msg.what = 13;
        msg.setData( result );
        Handler target = handler;
        if( target != null)
        {
            target.sendMessage( msg );
        }
    }
}
