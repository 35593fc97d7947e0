package com.garsadex.vpn.rdp.util.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A cipher keyed by a text key that encrypts or decrypts a whole stream (AES/CBC/PKCS5 with the
 * key and IV taken from digests of the key text), plus the hex text form of its output.
 */
public class HexUtils
{
    private final SecretKeySpec keySpec;
    private final IvParameterSpec ivSpec;

    public HexUtils(String key) throws CryptoException
    {
        if (key == null || key.length() == 0)
        {
            throw new CryptoException("empty key");
        }
        try
        {
            byte[] keyBytes = key.getBytes("UTF-8");
            byte[] sha = MessageDigest.getInstance("SHA-256").digest(keyBytes);
            byte[] aesKey = new byte[16];
            System.arraycopy(sha, 0, aesKey, 0, aesKey.length);
            keySpec = new SecretKeySpec(aesKey, "AES");
            ivSpec = new IvParameterSpec(MessageDigest.getInstance("MD5").digest(keyBytes));
        }
        catch (Exception e)
        {
            throw new CryptoException("cannot build key", e);
        }
    }

    public void encrypt(InputStream in, OutputStream out) throws IOException, CryptoException
    {
        run(Cipher.ENCRYPT_MODE, in, out);
    }

    public void decrypt(InputStream in, OutputStream out) throws IOException, CryptoException
    {
        run(Cipher.DECRYPT_MODE, in, out);
    }

    private void run(int mode, InputStream in, OutputStream out) throws IOException, CryptoException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int len;
        while ((len = in.read(chunk)) > 0)
        {
            buffer.write(chunk, 0, len);
        }
        try
        {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, keySpec, ivSpec);
            out.write(cipher.doFinal(buffer.toByteArray()));
        }
        catch (GeneralSecurityException e)
        {
            throw new CryptoException("cipher failed", e);
        }
        out.flush();
    }

    public static String encode(byte[] data)
    {
        return com.garsadex.vpn.rdp.util.codec.HexUtils.toHexString(data);
    }

    public static byte[] decode(String hex)
    {
        return com.garsadex.vpn.rdp.util.codec.HexUtils.decode(hex);
    }

    public static String toHexString(byte[] data)
    {
        return com.garsadex.vpn.rdp.util.codec.HexUtils.toHexString(data);
    }
}
