/*
 * A fixed-capacity byte array with a write cursor. putInt and putBytes append at pos and advance
 * it. getBuffer returns the whole backing array, including any unwritten tail, so callers must
 * track how many bytes were written.
 */
package com.garsadex.vpn.client.service.utils;

/**
 * <p>
 * 自己实现的byte数组，用于记录读写数组时的偏移量，方便读写操作
 * </p>
 */
public class ByteBuffer2 {
    private byte[] buffer = null;

    private int end = -1;
    private int pos = -1;
    public int version = -1;
    public int type = -1;

    public ByteBuffer2(int length) {
        this.buffer = new byte[length];
        this.pos = 0;
    }

    public final byte[] getBuffer() {
        return this.buffer;
    }

    /**
     * Writes the int big-endian, most significant byte first: 0x01020304 is stored as 01 02 03 04.
     * Fewer than four free bytes throws ArrayIndexOutOfBoundsException.
     */
    public void putInt(int data) {
        this.buffer[(this.pos++)] = ((byte) (data >>> 24));
        this.buffer[(this.pos++)] = ((byte) (data >>> 16));
        this.buffer[(this.pos++)] = ((byte) (data >>> 8));
        this.buffer[(this.pos++)] = ((byte) (data & 0xFF));
    }

    /**
     * Copies all of data at pos; it throws if data is longer than the space left.
     */
    public void putBytes(byte[] data) {
        System.arraycopy(data, 0, this.buffer, this.pos, data.length);
        this.pos += data.length;
    }

    @Override
    public String toString() {
        String s = "version = " + this.version;
        s = s + ", type = " + this.type;
        s = s + ", pos = " + this.pos;
        s = s + ", end = " + this.end;
        s = s + ", cap = " + this.buffer.length;

        return s;
    }
}
