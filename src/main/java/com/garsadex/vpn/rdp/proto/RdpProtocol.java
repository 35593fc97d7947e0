/*
 * Base for the gateway login protocol variants and the shared packet helpers they use.
 * startSession picks a subclass from the display mode and the bundle's "rctype", keeps it as a
 * static singleton and starts a LoginTask thread. That thread calls the subclass's handshake,
 * sendRequest and runHandshake in that order. Helpers build the 5-byte record header and the
 * RemoteApp or VDI request headers, mask or encrypt byte ranges in place, and send an error
 * report. They also walk nested maps by dotted path and parse ints leniently. stopAll detaches the
 * running login and drops the singleton.
 */
package com.garsadex.vpn.rdp.proto;

import android.os.Bundle;
import android.os.Handler;

import com.garsadex.vpn.client.rdp.RdpEnvironment;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.constant.RappConstants;
import com.garsadex.vpn.rdp.util.cipher.RdpCipher;

import java.io.IOException;
import java.util.Map;

/**
 * useage:RDP协议分析
 */
public abstract class RdpProtocol
{
    // 代理协议解析支撑类对象单例
    private static RdpProtocol instance = null;

    private LoginTask loginTask = null;

    /**
     * Any display mode below 2 selects BasicProtocol regardless of rctype. Otherwise rctype 4
     * selects VDI, 5 selects V63 and any other value selects V53. A new session replaces the
     * singleton without stopping a previous login.
     */
    public static void startSession( Bundle sessionBundle, RdpEnvironment env,
            Handler handler )
    {
        // 根据不同RC返回类型采用特定代理登录对象
        if( 2 > env.getDisplayMode())
        {
            instance = new BasicProtocol();
        }
        else if ( 4 == sessionBundle.getInt( "rctype" ) )
        {
            instance = new RappProtocolVdi();
        }
        else if( 5 == sessionBundle.getInt( "rctype" ) )
        {
            instance = new RappProtocolV63();
        }
        else
        {
            instance = new RappProtocolV53();
        }
        instance.startLogin( sessionBundle, env, handler );
    }

    public static String toDomainLogin( String username )
    {
        // With several '@' only the first two parts are used, for example "a@b@c" gives "b\a". A
        // name without '@' is returned unchanged.
        String tmpStr[] = username.split( "@" );
        if ( tmpStr.length > 1 )
            return tmpStr[1] + "\\" + tmpStr[0];
        else
            return username;
    }

    protected void startLogin( Bundle bundle, RdpEnvironment request,
            Handler uiHandler )
    {
        // The default error is stored before the task starts, so a login that fails before
        // runHandshake reports 2 for rctype 4 and 65535 otherwise.
        synchronized ( this )
        {
            // 根据不同的连接类型设置默认错误码
            if ( bundle.getInt( "rctype" ) == 4 )
            {
                bundle.putInt( "error", 2 );
            }
            else
            {
                bundle.putInt( "error", 65535 );
            }
            loginTask = new LoginTask( this, bundle, request, uiHandler );
            new Thread( loginTask ).start();
        }
    }

    /**
     * The 5-byte header is laid out as a TLS application-data record: type 0x17, version 3.1 and a
     * big-endian body length that excludes these 5 bytes.
     */
    protected void writeHeader( RdpPacket packet, int length )
    {
        packet.writeByte( 0x17 );
        packet.writeByte( 0x03 );
        packet.writeByte( 0x01 );
        packet.writeShortBE( length );
    }

    /**
     * Writes 26 bytes: the 12-byte tag "_@RemoteApp@" (9 + 3), then code, startState and a zero
     * short of 2 bytes each, then flags and dataLen of 4 bytes each.
     */
    protected void writeRemoteAppRequest( RdpPacket packet, int code,
            int startState, int flags, int dataLen )
    {
        String keyString = "RemoteApp";
        packet.writeAscii( "_@" + keyString + "@", keyString.length()+3 );
        packet.writeShortBE( code );
        packet.writeShortBE( startState );
        packet.writeShortBE( 0 );
        packet.writeIntBE( flags );
        packet.writeIntBE( dataLen );
    }

    /**
     * Writes 20 bytes: "VDI", a zero byte, the short 256, code, startState, a zero short, then
     * flags and dataLen as 4-byte ints.
     */
    protected void writeVdiRequest( RdpPacket packet, int code,
            int startState, int flags, int dataLen )
    {
        String keyString = "VDI";
        packet.writeAscii( keyString, keyString.length());
        packet.writeByte(0);
        packet.writeShortBE( 256 );
        packet.writeShortBE( code );
        packet.writeShortBE( startState );
        packet.writeShortBE( 0 );
        packet.writeIntBE( flags );
        packet.writeIntBE( dataLen );
    }

    /**
     * The key restarts at the first byte of the range. With a 3-byte key and len 5, the bytes are
     * XORed with key[0], key[1], key[2], key[0], key[1]. Running the same call again restores the
     * data. A null or empty key leaves the packet untouched.
     */
    protected void xorEncrypt( RdpPacket packet, int pos, int len,
            byte[] key )
    {
        // 按密钥循环异或
        if ( key != null && key.length > 0 )
        {
            // 异或展开的位置
            int xorPos = 0;
            byte[] buff = packet.getBuffer();
            int endPos = pos + len;
            for ( int idx = pos; idx < endPos; idx++ )
            {
                buff[idx] ^= key[xorPos++];
                if ( xorPos == key.length )
                {
                    xorPos = 0;
                }
            }
        }
    }

    protected void encryptBlock( RdpPacket packet, int pos, int len,
            byte[] key )
    {
        if ( key != null && key.length > 0 )
        {
            RdpCipher cipher = new RdpCipher( key );
            byte[] block = new byte[len];
            packet.copyOut( block, 0, pos, block.length );
            block = cipher.encrypt( block );
            // The cipher's output is written back from pos at its own length, so that length
            // decides how many bytes change.
            packet.copyIn( block, 0, pos, block.length );
        }
    }

    protected void padBuffer( byte[] buff, int pos )
    {
    }

    protected void fillRandom( byte[] buffer, int offset, int len )
    {
        for ( int idx = 0; idx < len; idx++ )
        {
            // Each byte is in 0..127, since Math.random() is below 1.
            buffer[offset + idx] = (byte)( Math.random() * 128 );
        }
    }

    /**
     * The payload is 24 bytes: a 4-byte error, 16 bytes of user name and a 4-byte server id, sent
     * as request code 4112. The header and masking come from the subclass's writeRequest and
     * writeCommand, so the wire format follows the active variant.
     */
    protected void reportError( RdpSocket rdpSock, RdpEnvironment request,
            int error, int serverid ) throws RdpException, IOException
    {
        Log.logDebug( "TsComm", "reportError, err is " + error
                + ", serverid is " + serverid );
        RdpPacket packet =
                new RdpPacket( RappConstants.BASE_LENGTH + 5 + 24 );
        byte[] userName = request.getUserName();
        // 写SSL记录头
        writeHeader( packet, RappConstants.BASE_LENGTH + 24 );
        // 写rapp请求头
        writeRequest( packet, 4112, 0, 0, 24 );
        packet.writeIntBE( error );
        // 用户名
        packet.copyIn( userName, 0, packet.getPosition(), 16 );
        packet.skip( 16 );
        packet.writeIntBE( serverid );
        // 标记有效包结束位置
        packet.markEnd();
        // 处理SSL记录头之后的包体
        writeCommand( packet, 5,
                packet.getEnd() - 5 );
        rdpSock.sendPacket( packet );
    }

    /**
     * Walks nested maps by a dot-separated key path. For example, "a.b" returns
     * map.get("a").get("b"). The result is null when a segment is missing, an intermediate value
     * is not a Map, or the source or path is null or blank.
     */
    protected Object lookupPath( Object src, String path )
    {
        if ( src != null && path != null && !path.trim().equals( "" ) )
        {
            Object lookup = src;
            String[] splits = path.trim().split( "\\." );
            for ( int idx = 0; idx < splits.length; idx++ )
            {
                if ( lookup instanceof Map< ? , ? > )
                {
                    lookup = ( (Map< ? , ? >)lookup ).get( splits[idx] );
                }
                else
                {
                    lookup = null;
                    break;
                }
                if ( lookup == null )
                {
                    break;
                }
            }
            return lookup;
        }
        return null;
    }

    /**
     * Returns 0 for any unparseable text, including null, which Integer.parseInt rejects with
     * NumberFormatException. A real 0 therefore cannot be told apart from a parse failure.
     */
    protected int parseIntSafe( String text )
    {
        int retval = 0;
        try
        {
            retval = Integer.parseInt( text );
        }
        catch ( NumberFormatException e )
        {
            Log.logWarn( "TsComm", e.getMessage() );
        }
        return retval;
    }

    private void stopLogin()
    {
        if( loginTask != null)
        {
            loginTask.detachHandler( null );
        }
        loginTask = null;
    }

    /**
     * Is safe to call when no session was started. The singleton is cleared either way.
     */
    public static void stopAll()
    {
        if( instance != null )
        {
            instance.stopLogin();
        }
        instance = null;
    }
    
    /**
     * 协议子类各自不同,读取服务端返回的会话信息(IP port username apppath...)
     */
    protected abstract void runHandshake( Bundle sessionInfo,
            RdpSocket rdpSock, RdpEnvironment request, Handler uiHandler )
            throws RdpException, IOException;

    /**
     * 加密发送的数据包
     */
    protected abstract void writeCommand( RdpPacket cmdBuff, int pos, int len );

    /**
     * 写请求数据包
     */
    protected abstract void writeRequest( RdpPacket cmdBuff, int code,
            int startState, int flags, int dataLen );

    /**
     * 握手的第一次数据包交互
     */
    protected abstract void handshake( RdpSocket rdpSock,
            RdpEnvironment request ) throws RdpException, IOException;

    /**
     * 异常上报给服务器
     */
    protected abstract void sendError( RdpSocket rdpSock,
            RdpEnvironment request, int error, int serverid )
            throws RdpException, IOException;

    /**
     * 发送连接请求
     */
    protected abstract void sendRequest( RdpSocket rdpSock,
            RdpEnvironment request, int rcId, boolean rdpFile )
            throws RdpException, IOException;
}
