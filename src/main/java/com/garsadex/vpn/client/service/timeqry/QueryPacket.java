/*
 * Holds one gateway reply in a fixed buffer that receivePacket fills in place and that the getters
 * decode at fixed offsets through ByteUtils.
 */
package com.garsadex.vpn.client.service.timeqry;

/**
 * TimeQuery应答包：前60字节为包头（以"ACKQ"开头，偏移56处为扩展域长度），其后为扩展域。
 */
public class QueryPacket {

    private byte[] buffer = null;

    public QueryPacket() {
        // The 604 bytes are the 60-byte header plus at most 544 extension bytes, which is the
        // limit receivePacket enforces.
        buffer = new byte[604];
    }

    public boolean isValidHeader() {
        return buffer[0] == 'A' && buffer[1] == 'C' && buffer[2] == 'K' && buffer[3] == 'Q';
    }

    public int getAckType() {
        return ByteUtils.readInt(buffer, 4, 4);
    }

    public int getTimeoutSeconds() {
        return ByteUtils.readInt(buffer, 12, 4);
    }

    public String getSessionId() {
        // Takes the sixteen bytes at offset 16 and decodes them with the platform default charset.
        return new String(buffer, 16, 16);
    }

    public int getField32() {
        return ByteUtils.readInt(buffer, 32, 4);
    }

    public int getField36() {
        return ByteUtils.readInt(buffer, 36, 4);
    }

    public long getField40() {
        return ByteUtils.readLong(buffer, 40, 8);
    }

    public long getField48() {
        return ByteUtils.readLong(buffer, 48, 8);
    }

    /**
     * Offset 60 is the first four bytes of the extension area.
     */
    public int getField60() { return  ByteUtils.readInt(buffer, 60, 4);}

    public byte[] getBuffer() {
        return buffer;
    }
}
