/*
 * Converts between Java ints or longs and big-endian byte arrays for the time query packet fields,
 * either on a whole array or on a slice first copied out of a larger buffer.
 */
package com.garsadex.vpn.client.service.timeqry;

public final class ByteUtils {

    /**
     * Writes the most significant byte first, so 258 becomes {0, 0, 1, 2}.
     */
    public static byte[] toBytes(int number) {
        byte[] buffer = new byte[4];
        buffer[3] = (byte) (number & 0xFF);
        buffer[2] = (byte) ((number >> 8) & 0xFF);
        buffer[1] = (byte) ((number >> 16) & 0xFF);
        buffer[0] = (byte) ((number >> 24) & 0xFF);
        return buffer;
    }

    /**
     * Reads exactly four bytes big-endian, treating each byte as unsigned 0..255. Int arithmetic
     * wraps, so a first byte of 0x80 or more gives a negative result, the same as a signed 32-bit
     * value; {0, 0, 1, 2} gives 258.
     */
    public static int toInt(byte[] buffer) {
        int res = 0;
        for (int i = 0; i < 3; ++i) {
            if (buffer[i] >= 0) {
                res += buffer[i];
            } else {
                res += (256 + buffer[i]);
            }
            res *= 256;
        }
        if (buffer[3] >= 0) {
            res += buffer[3];
        } else {
            res += 256 + buffer[3];
        }
        return res;
    }

    /**
     * Reads eight bytes big-endian in the same way, with long arithmetic.
     */
    public static long toLong(byte[] buffer) {
        long res = 0;
        for (int i = 0; i < 7; ++i) {
            if (buffer[i] >= 0) {
                res += buffer[i];
            } else {
                res += 256 + buffer[i];
            }
            res *= 256;
        }
        if (buffer[7] >= 0) {
            res += buffer[7];
        } else {
            res += 256L + buffer[7];
        }
        return res;
    }

    public static int readInt(byte[] buffer, int pos, int length) {
        byte[] sub = new byte[length];
        System.arraycopy(buffer, pos, sub, 0, length);
        return toInt(sub);
    }

    public static long readLong(byte[] buffer, int pos, int length) {
        // The scratch array is always 8 bytes because toLong reads indexes 0..7, so length can be
        // at most 8.
        byte[] sub = new byte[8];
        System.arraycopy(buffer, pos, sub, 0, length);
        return toLong(sub);
    }
}
