/*
 * Runs the basic login exchange with the gateway over a socket that LoginTask has already
 * connected. handshake sends a fixed start sequence, drains three length-prefixed records and
 * sends a fixed end sequence. sendRequest then sends one RemoteApp request carrying the rc id and
 * the user name. runHandshake reads the single reply, unmasks it with the XOR key, checks its
 * lengths and unpacks the session fields into the bundle. If the reply carries an error, an error
 * report is sent back before returning. The request-writing, masking and error hooks delegate to
 * the shared helpers in RdpProtocol.
 */
package com.garsadex.vpn.rdp.proto;

import android.os.Bundle;
import android.os.Handler;

import com.garsadex.vpn.client.rdp.RdpEnvironment;
import com.garsadex.vpn.rdp.constant.RappConstants;
import com.garsadex.vpn.rdp.util.Util;

import java.io.IOException;

public class BasicProtocol extends RdpProtocol
{

    @Override
    protected void handshake( RdpSocket rdpSock, RdpEnvironment request )
            throws RdpException, IOException
    {
        rdpSock.sendBytes( RappConstants.HANDSHAKE_START );	       // write first part of handshake command

        // read 3 messages after first part of handshake command is sent to server
        for ( int idx = 0; idx < 3; idx++ )
        {
            // 5字节记录头，最后2字节为后续数据长度
            RdpPacket packet = rdpSock.receivePacket( 5 );
            // Each record starts with a 5-byte header whose last two bytes give the body length,
            // big-endian. The first three bytes are skipped unchecked.
            packet.skip( 3 );
            int size = packet.readShortBE();
            // The body is read and discarded. receivePacket reuses one 8192-byte buffer, so a
            // length above 8192 fails with RdpException.
            rdpSock.receivePacket( size );
        }
        
        rdpSock.sendBytes( RappConstants.HANDSHAKE_END );
    }

    @Override
    protected void sendRequest( RdpSocket rdpSock, RdpEnvironment request,
            int rcId, boolean rdpFile ) throws RdpException, IOException
    {
        // The capacity is the request header (BASE_LENGTH), the 5-byte record header and a 24-byte
        // payload: two 4-byte ints plus 16 bytes of user name.
        RdpPacket packet =
                new RdpPacket( RappConstants.BASE_LENGTH + 5 + 24 );

        // The array must hold at least 16 bytes, or the 16-byte copy below throws
        // IndexOutOfBoundsException.
        byte[] userName = request.getUserName();
        // 写SSL记录头
        writeHeader( packet, RappConstants.BASE_LENGTH + 24 );

        // 写rapp请求头
        writeRemoteAppRequest( packet, 4097, 0, 0, 24 );
        // param1
        packet.writeIntBE( 1 );
        // param2
        packet.writeIntBE( rcId );
        // username
        packet.copyIn( userName, 0, packet.getPosition(), 16 );
        // copyIn writes at an absolute offset and leaves the cursor where it was, so the cursor
        // has to be moved past the name by hand.
        packet.skip( 16 );
        // 标记有效包结束位置
        packet.markEnd();
        // 处理SSL记录头之后的包体
        writeCommand( packet, 5,
                packet.getEnd() - 5 );
        rdpSock.sendPacket( packet );
    }

    @Override
    protected void runHandshake( Bundle bundle, RdpSocket rdpSock,
            RdpEnvironment request, Handler uiHandler ) throws RdpException,
            IOException
    {
        // This header uses the same layout that writeHeader emits, and the reply must match its
        // three fixed bytes exactly.
        RdpPacket packet = rdpSock.receivePacket( 5 );
        int header = packet.readByte();
        int version = packet.readByte();
        int type = packet.readByte();
        if ( header != 0x17 || version != 0x3 || type != 0x1 )
        {
            throw new RdpException( "unexpected SSL header!" );
        }
        int packetLen = packet.readShortBE();
        // The reply is accepted only if its body is exactly the request header plus a 742-byte
        // message.
        if ( packetLen != RappConstants.BASE_LENGTH + 742 )
        {
            throw new RdpException( "Rapp packet data length is not match!" );
        }
        // This call refills the same shared buffer, which is safe only because all header fields
        // have already been consumed.
        packet = rdpSock.receivePacket( packetLen );
        // XOR with the same key reverses the server's masking in place. The whole body is
        // unmasked, header included.
        writeCommand( packet, 0, packetLen );

        // Reads the four bytes that end at BASE_LENGTH, where the request header layout holds its
        // data length.
        packet.setPosition( RappConstants.BASE_LENGTH - 4 );
        int messageLen = packet.readIntBE();
        // The 742 bytes break down as 22 bytes of fixed fields (4+1+1+2+4+4+4+2) plus 363 + 97 +
        // 260 bytes of text, matching the reads below in order.
        if ( messageLen != 742 )
        {
            throw new RdpException( "Rapp message data length is not match!" );
        }
        // rcid
        bundle.putInt( "rcid", packet.readIntBE() );
        // version
        bundle.putByte( "version", (byte)packet.readByte() );
        // reserved
        bundle.putByte( "reserved", (byte)packet.readByte() );
        // error
        bundle.putInt( "error", packet.readShortBE() );
        // svpnid
        bundle.putInt( "svpnid", packet.readIntBE() );
        // serverid
        bundle.putInt( "serverid", packet.readIntBE() );
        // rip
        bundle.putString( "ip", Util.integerToIp( packet.readIntBE() ) );
        // rport
        bundle.putInt( "port", packet.readShortBE() );

        // 处理用户名
        byte[] usernameBuf =
                new byte[363];
        // copyOut does not move the cursor, so each fixed-width field is followed by a skip of its
        // full length.
        packet.copyOut( usernameBuf, 0, packet.getPosition(), usernameBuf.length );
        packet.skip( usernameBuf.length );
        // 兼容域用户名格式
        String usernameText =
                BasicProtocol.toDomainLogin( Util.asciiToString( usernameBuf ) );
        bundle.putString( "username", usernameText );
        // 处理密码
        byte[] passwordBuf =
                new byte[97];
        packet.copyOut( passwordBuf, 0, packet.getPosition(), passwordBuf.length );
        packet.skip( passwordBuf.length );
        String password = Util.asciiToString( passwordBuf );
        bundle.putString( "password", password );

        // apppath
        byte[] pathBuf = new byte[260];
        packet.copyOut( pathBuf, 0, packet.getPosition(), pathBuf.length );
        packet.skip( pathBuf.length );
        bundle.putString( "apppath", Util.asciiToString( pathBuf ) );

        // This value is the one just read from the reply, so it replaces the default error code
        // that startLogin put in the bundle.
        int error = bundle.getInt( "error" );
        if ( error != 0 )
        {
            // Any nonzero code is echoed back to the server with the server id. The bundle keeps
            // the error so that the caller sees it too.
            sendError( rdpSock, request, error, bundle
                    .getInt( "serverid" ) );
        }
    }

    @Override
    protected void writeRequest( RdpPacket cmdBuff, int code, int startState,
            int flags, int dataLen )
    {
        writeRemoteAppRequest( cmdBuff, code, startState, flags, dataLen );
    }

    @Override
    protected void writeCommand( RdpPacket cmdBuff, int pos, int len )
    {
        xorEncrypt( cmdBuff, pos, len, RappConstants.XOR_KEY );
    }

    @Override
    protected void sendError( RdpSocket rdpSock, RdpEnvironment request,
            int error, int serverid ) throws RdpException, IOException
    {
        reportError( rdpSock, request, error, serverid );
    }

}
