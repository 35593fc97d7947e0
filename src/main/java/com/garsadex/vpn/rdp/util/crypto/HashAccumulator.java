package com.garsadex.vpn.rdp.util.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Collects bytes and gives their MD5 digest (16 bytes).
 */
public class HashAccumulator
{
    private final MessageDigest digest;

    public HashAccumulator()
    {
        MessageDigest md = null;
        try
        {
            md = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            // Left null; update() then reports the failure to its caller.
        }
        digest = md;
    }

    public void update(byte[] data, int offset, int len) throws CryptoException
    {
        if (digest == null)
        {
            throw new CryptoException("no MD5 algorithm");
        }
        if (data == null || offset < 0 || len < 0 || offset + len > data.length)
        {
            throw new CryptoException("invalid hash input range");
        }
        digest.update(data, offset, len);
    }

    /**
     * Returns the digest of everything added so far and starts over.
     */
    public byte[] digest()
    {
        return digest == null ? new byte[0] : digest.digest();
    }
}
