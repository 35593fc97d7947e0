/*
 * Static helpers that run a byte array through the HexUtils cipher, built from a string key,
 * entirely in memory, either to decrypt or to encrypt. Both methods follow one pattern: they wrap
 * the input in a stream, let the cipher write to a buffer, and return null instead of throwing
 * when the cipher fails or produces no bytes.
 */
package com.garsadex.vpn.client.service.mdm.settings;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class CipherUtil
{
	private static String	logTag	= "MdmCommon";
	
	/**
	 * Decrypts data with the given key; returns null on failure.
	 */
	public static byte[] decrypt(byte[] data, String secretKey)
	{
		byte[] decrypted = null;
		try
		{
			com.garsadex.vpn.rdp.util.crypto.HexUtils cipher = new com.garsadex.vpn.rdp.util.crypto.HexUtils(secretKey);
			// A null data array throws NullPointerException here, and the catch below turns that
			// into a null result.
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			cipher.decrypt(bais, baos);
			// Empty output counts as failure and also yields null, so callers cannot tell it apart
			// from an exception.
			if (baos.size() <= 0)
			{
				Log.e(logTag, "Decrypt out size is 0");
			}
			else
			{
				decrypted = baos.toByteArray();
			}
		}
		catch (Exception e)
		{
			System.out.print("Decrpyt string failed!");
			e.printStackTrace();
		}
		return decrypted;
	}
	
	/**
	 * Encrypts data with the given key; returns null on failure.
	 */
	public static byte[] encrypt(byte[] data, String secretKey)
	{
		byte[] encrypted = null;
		try
		{
			com.garsadex.vpn.rdp.util.crypto.HexUtils cipher = new com.garsadex.vpn.rdp.util.crypto.HexUtils(secretKey);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			cipher.encrypt(bais, baos);
			// As in decrypt, a zero-length result is logged and null is returned.
			if (baos.size() == 0)
			{
				Log.e(logTag, "Encrypt out size is 0");
			}
			else
			{
				encrypted = baos.toByteArray();
			}
		}
		catch (Exception e)
		{
			System.out.print("Decrpyt string failed!");
			e.printStackTrace();
		}
		return encrypted;
	}
	
}
