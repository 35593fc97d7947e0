package com.garsadex.vpn.rdp.util.cipher;

import java.io.UnsupportedEncodingException;

/**
 * The RC4 stream cipher that the gateway protocol applies to packet blocks. Encrypting and
 * decrypting are the same operation, and the output has the input's length. Each call starts
 * again from the key.
 */
public class RdpCipher
{
    private final byte[] key;

    public RdpCipher(byte[] key)
    {
        this.key = key == null ? new byte[0] : key.clone();
    }

    public RdpCipher(String key)
    {
        this(toBytes(key));
    }

    public byte[] encrypt(byte[] data)
    {
        if (data == null)
        {
            return new byte[0];
        }
        byte[] out = new byte[data.length];
        if (key.length == 0)
        {
            System.arraycopy(data, 0, out, 0, data.length);
            return out;
        }
        int[] state = new int[256];
        for (int i = 0; i < 256; i++)
        {
            state[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++)
        {
            j = (j + state[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = state[i];
            state[i] = state[j];
            state[j] = t;
        }
        for (int n = 0, i = 0, j = 0; n < data.length; n++)
        {
            i = (i + 1) & 0xff;
            j = (j + state[i]) & 0xff;
            int t = state[i];
            state[i] = state[j];
            state[j] = t;
            out[n] = (byte) (data[n] ^ state[(state[i] + state[j]) & 0xff]);
        }
        return out;
    }

    public byte[] encrypt(String text)
    {
        return encrypt(toBytes(text));
    }

    private static byte[] toBytes(String text)
    {
        if (text == null)
        {
            return new byte[0];
        }
        try
        {
            return text.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return text.getBytes();
        }
    }
}
