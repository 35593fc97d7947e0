/*
 * Encrypts bytes with DES in CBC mode with PKCS5 padding and returns Base64 text without line
 * breaks. The String overload first encodes its content in the platform default charset.
 */
package com.garsadex.vpn.client.service.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtils {
    public static String encrypt(String base64EncodedKey, String content) throws Exception {
        return encrypt(base64EncodedKey, content.getBytes());
    }

    public static String encrypt(String base64EncodedKey, byte[] content) throws Exception {
        try {
            // Get the key bytes
            DESKeySpec desKeySpec = new DESKeySpec(base64EncodedKey.getBytes());
            SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(desKeySpec);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Initialize the cipher for encryption
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(base64EncodedKey.getBytes()));
            // Get the DES encrypted bytes
            byte[] encrypted = cipher.doFinal(content);
            // Encode bytes to base64 to get a string
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure is rethrown wrapped in a plain Exception, with the original as its
            // cause.
            throw new Exception(e);
        }
    }
}
