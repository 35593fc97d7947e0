/*
 * Wraps one TCP connection in buffered data streams for the login exchange. connect opens the
 * socket with a 30-second connect timeout, a 60-second read timeout and Nagle disabled, closing
 * any earlier socket first. sendPacket and sendBytes write and flush right away. receivePacket
 * blocks until exactly the requested number of bytes arrive, retrying across read timeouts. It
 * returns the same reused 8192-byte RdpPacket each time, so each call overwrites the last result.
 * close may be called from another thread: the volatile fields and the closing flag let a blocked
 * receive stop at its next timeout.
 */
package com.garsadex.vpn.rdp.proto;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/** Tcp通讯接口封装类 */
public class RdpSocket
{
    private volatile Socket          socket       = null;
    private volatile boolean         closing      = false;
    private volatile DataInputStream input        = null;
    private volatile DataOutputStream output        = null;

    private RdpPacket                packetBuffer = new RdpPacket( 8192 );

    public void connect( InetSocketAddress serverAddress ) throws IOException
    {
        if ( socket != null )
        {
            Log.logWarn( "Tcp", "sock has not been closed!" );
            close();
        }
        // closing must be cleared before reuse, or every receive on the new socket would fail at
        // once.
        closing = false;
        socket = new Socket();
        socket.connect( serverAddress, 30*1000 );
        socket.setTcpNoDelay( true );
        // The read timeout makes blocked reads return every 60 seconds so the receive loop can
        // check closing.
        socket.setSoTimeout( 60000 );
        socket.setSendBufferSize( 8192 );
        socket.setReceiveBufferSize( 8192 );
        input = new DataInputStream( new BufferedInputStream(socket.getInputStream()) );
        output =
                new DataOutputStream(new BufferedOutputStream( socket.getOutputStream() ) );
    }

    public void sendPacket( RdpPacket packet ) throws RdpException,
            IOException
    {
        // The stream is read once into a local, so a concurrent close that nulls the field cannot
        // cause a NullPointerException mid-send.
        DataOutputStream outStream = output;
        if ( outStream != null && packet != null )
        {
            outStream.write( packet.getBuffer(), 0, packet.getEnd() );
            outStream.flush();
        }
        else
        {
            throw new RdpException(
                    "socket has been closed or RdpPacket is null." );
        }
    }

    public void sendBytes( byte[] buff ) throws RdpException, IOException
    {
        DataOutputStream outStream = output;
        if ( outStream != null && buff != null && buff.length != 0 )
        {
            outStream.write( buff );
            outStream.flush();
        }
        else
        {
            throw new RdpException( "socket has been closed or buff is null." );
        }
    }

    public RdpPacket receivePacket( int size )
            throws RdpException, IOException
    {
        DataInputStream inStream = input;
        int cnt = 0;
        if( inStream == null )
        {
            throw new RdpException( "socket has been closed." );
        }
        // Resets end and position but keeps the shared buffer, which is why callers must finish
        // with one packet before the next receive.
        packetBuffer.reset();
        byte[] buf = packetBuffer.getBuffer();
        // Zero is allowed and returns an empty packet. Negative sizes and sizes above the
        // 8192-byte capacity fail before any read.
        if ( size < 0 || size > buf.length )
        {
            throw new RdpException( "packet size " + size
                    + " exceeds buffer capacity " + buf.length + "." );
        }
        while ( cnt < size )
        {
            if ( closing )
            {
                throw new RdpException( "socket is closing." );
            }
            try
            {
                // A short read is normal. The loop keeps reading until cnt reaches size, for
                // example 742 bytes arriving as 500 and then 242.
                int ret = inStream.read( buf, cnt, size - cnt );
                if ( ret == -1 )
                {
                    throw new IOException( "tcp has been closed by remote!" );
                }
                cnt += ret;
            }
            catch ( SocketTimeoutException e )
            {
                // 超时后继续等待，直到读满或被关闭
            }
        }
        // end equals the requested size here, and the cursor stays at 0 for parsing.
        packetBuffer.setEnd(cnt);
        return packetBuffer;
    }

    public void close()
    {
        // The flag is set first so that a receive loop in another thread exits on its next pass.
        // Errors while closing each stream are ignored, and every field ends up null.
        closing = true;
        Socket sock = socket;
        DataInputStream ins = input;
        DataOutputStream ous = output;
        
        if ( ins!= null )
        {
            try
            {
                ins.close();
            }
            catch ( IOException exc )
            {
            }
            finally
            {
                input = null;
            }
        }

        if ( ous != null )
        {
            try
            {
                ous.close();
            }
            catch ( IOException exc )
            {
            }
            finally
            {
                output= null;
            }
        }

        if ( sock != null )
        {
            try
            {
                sock.close();
            }
            catch ( IOException e )
            {
            }
            finally
            {
                socket = null;
            }
        }
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append( "sock = " ).append( socket ).append( "\n" );
        sb.append( ", in = " ).append( input ).append( "\n" );
        sb.append( ", out = " ).append( output ).append( "\n" );
        return sb.toString();
    }
}
