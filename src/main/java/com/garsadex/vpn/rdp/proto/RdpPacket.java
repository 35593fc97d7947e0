/*
 * A fixed-size byte buffer with a read/write cursor (position) and a logical end, used to build
 * outgoing and parse incoming protocol records. Every read and write moves the cursor by the field
 * width, in big- or little-endian order. copyIn and copyOut use absolute offsets and leave the
 * cursor alone. There are no bounds checks, so running past capacity throws
 * ArrayIndexOutOfBoundsException. Senders write bytes [0, end), so a built packet must set its end
 * with markEnd or setEnd first.
 */
package com.garsadex.vpn.rdp.proto;

import java.io.UnsupportedEncodingException;

/** 数据包缓存类 */
public class RdpPacket
{
    /** 数据包缓存 */
    private byte[] buffer      = null;

    private int    vpnId       = -1;

    /** 数据包末尾位置 */
    private int    end         = -1;

    /** 数据包当前位置 */
    private int    position    = -1;

    /** RDP协议版本 */
    public int     version     = -1;

    /** RDP数据包类型 */
    public int     type        = -1;

    /**
     * end stays -1 until markEnd or setEnd is called, so remaining() is negative and sending
     * writes nothing useful until then.
     */
    public RdpPacket( int bufSize )
    {
        buffer = new byte[bufSize];
        position = 0;
    }

    /**
     * The array is wrapped rather than copied, and the whole array counts as valid data.
     */
    public RdpPacket( byte[] buf )
    {
        buffer = buf;
        position = 0;
        end = buffer.length;
    }

    public final byte[] getBuffer()
    {
        return buffer;
    }

    /**
     * Only the indexes are cleared. Old bytes remain in the buffer and are overwritten by the next
     * fill.
     */
    public void reset()
    {
        vpnId = -1;
        end = -1;
        position = 0;
    }

    public int capacity()
    {
        return buffer.length;
    }

    public int remaining()
    {
        return ( end - position );
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int pos)
    {
        position = pos;
    }

    public void skip( int cnt )
    {
        position += cnt;
    }

    public void markEnd()
    {
        end = position;
    }

    public void setEnd(int end)
    {
        this.end = end;
    }

    public int getEnd()
    {
        return end;
    }

    /**
     * The mask returns 0..255 instead of a sign-extended byte.
     */
    public int readByte()
    {
        return ( buffer[position++] & 0xFF );
    }

    public void writeByte( int value )
    {
        buffer[position++] = (byte)value;
    }

    public int readShortLE()
    {
        int data = ( buffer[position++] & 0xFF );
        // The low byte comes first, for example bytes 0xE6 0x02 give 742.
        data += ( buffer[position++] & 0xFF ) << 8;
        return data;
    }

    public void writeShortLE( int value )
    {
        buffer[position++] = (byte)( value & 0xFF );
        buffer[position++] = (byte)( value >>> 8 );
    }

    /**
     * The high byte comes first, for example bytes 0x02 0xE6 give 742.
     */
    public int readShortBE()
    {
        int data = ( buffer[position++] & 0xFF ) << 8;
        data += ( buffer[position++] & 0xFF );
        return data;
    }

    /**
     * Only the low 16 bits are written, so 0x12345 is stored as 0x23 0x45.
     */
    public void writeShortBE( int value )
    {
        buffer[position++] = (byte)( value >>> 8 );
        buffer[position++] = (byte)( value & 0xFF );
    }

    public int readIntLE()
    {
        int data = ( buffer[position++] & 0xFF );
        data += ( buffer[position++] & 0xFF ) << 8;
        data += ( buffer[position++] & 0xFF ) << 16;
        data += ( buffer[position++] & 0xFF ) << 24;
        return data;
    }

    public void writeIntLE( int value )
    {
        buffer[position++] = (byte)( value & 0xFF );
        buffer[position++] = (byte)( value >>> 8 );
        buffer[position++] = (byte)( value >>> 16 );
        buffer[position++] = (byte)( value >>> 24 );
    }

    /**
     * The result is negative when the first byte is 0x80 or more, because the shift reaches the
     * sign bit.
     */
    public int readIntBE()
    {
        int data = ( buffer[position++] & 0xFF ) << 24;
        data += ( buffer[position++] & 0xFF ) << 16;
        data += ( buffer[position++] & 0xFF ) << 8;
        data += ( buffer[position++] & 0xFF );
        return data;
    }

    public void writeIntBE( int value )
    {
        buffer[position++] = (byte)( value >>> 24 );
        buffer[position++] = (byte)( value >>> 16 );
        buffer[position++] = (byte)( value >>> 8 );
        buffer[position++] = (byte)( value & 0xFF );
    }

    /**
     * Each char becomes one 2-byte little-endian unit while fewer than bufSize bytes have been
     * written, then a 2-byte zero terminator follows. With bufSize 4, "abc" writes 'a', 'b' and
     * the terminator, which is 6 bytes. Unlike the other writers, the cursor moves only by what
     * was written, not by a fixed width.
     */
    public void writeUtf16( String str, int bufSize )
    {
        if( str.length() != 0 )
        {
            char[] chars = str.toCharArray();
            for ( int idx = 0, len = 0; len < bufSize && idx < chars.length; len += 2, idx++ )
            {
                writeShortLE( (short)chars[idx] );
            }
        }
        writeShortLE( 0 );    // 写字符串结束标志
    }

    public void writeAscii( String str, int bufSize )
    {
        // Uses the platform default charset.
        byte[] chars = str.getBytes();
        int len = Math.min( chars.length, bufSize );
        copyIn( chars, 0, position, len );
        // The cursor always advances the full field width. Bytes past the string are left as they
        // were, which is zero only in a fresh buffer.
        skip( bufSize );       // 跳过填充空字符的字节数
    }

    public void writeCharset( String str, int bufSize, String charsetName )
            throws UnsupportedEncodingException
    {
        byte[] chars = str.getBytes( charsetName );
        int len = Math.min( chars.length, bufSize );
        copyIn( chars, 0, position, len );
        skip( bufSize );       // 跳过填充空字符的字节数
    }

    public void writeUtf8( String str, int bufSize )
            throws UnsupportedEncodingException
    {
        writeCharset( str, bufSize, "utf-8" );
    }

    /**
     * Bounds are checked by System.arraycopy, which throws IndexOutOfBoundsException when either
     * range does not fit.
     */
    public void copyOut( byte[] dest, int destPos, int pos, int len )
    {
        System.arraycopy( buffer, pos, dest, destPos, len );
    }

    public void copyIn( byte[] src, int srcPos, int pos, int len )
    {
        System.arraycopy( src, srcPos, buffer, pos, len );
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append( "version = " ).append( version );
        sb.append( ", type = " ).append( type );
        sb.append( ", pos = " ).append( position );
        sb.append( ", end = " ).append( end );
        sb.append( ", cap = " ).append( buffer.length );
        sb.append( ", vpn = " ).append( vpnId );
        return sb.toString();
    }
}
