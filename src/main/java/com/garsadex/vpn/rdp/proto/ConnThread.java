/*
 * Runs one connection session on its own thread. It marks the connection as connecting, opens it
 * through ngs with the given timeout, and for rc types 1 and 4 raises the connected status at
 * once. It then blocks in ngsLoop until the session ends and maps the loop's return code to a
 * status. The listener always gets exactly one final status, which is 0x40000000 when connect
 * fails or anything is thrown.
 */
package com.garsadex.vpn.rdp.proto;

import android.graphics.Bitmap;

import com.garsadex.vpn.client.rdp.RdpManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

class ConnThread extends Thread
{
    final RdpConn conn;
    final int timeout;

    ConnThread( RdpConn conn, String threadName, int timeout )
    {
        super( threadName );
        this.conn = conn;
        this.timeout = timeout;
    }

    @Override
    public void run()
    {
        // This is the default reported when ngsConnect returns false or an exception cuts the
        // session short.
        int errStatus = 0x40000000;
        try
        {
            conn.changeStatus( 0x20000000 );

            // A timeout of zero or less falls back to 30000, for example new ConnThread(conn,
            // name, 0) waits 30000.
            if ( conn.ngs.ngsConnect( ( timeout > 0 ? timeout : 30000 ) ) )
            {
                if ( conn.options.rcType == 1
                        || conn.options.rcType == 4 )
                    // rcType 1 and 4 change status right after connecting
                    conn.changeStatus( 0x10000000 );

                Bitmap bmp = conn.getBitmap();
                int ret = conn.ngs.ngsLoop( bmp );
                errStatus = conn.processLoopResult( ret );
            }
        }
        catch ( Exception ex )
        {
            Log.logWarnThrowable( "RdpConn", "rdpConn exception", ex );
        }
        catch ( OutOfMemoryError e )
        {
            Log.logWarnThrowable( "RdpConn",
                    "rdpConn out of memory error", e );
            RdpManager.getInstance().requestRelease();
        }
        finally
        {
            // The listener is optional. Without one, the final status is dropped.
            if ( conn.rdpConnListener != null )
                conn.rdpConnListener.onRdpStatus( errStatus );
        }
    }
}
