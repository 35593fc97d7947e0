/*
 * Produces a CryptoWrapper around an AES/CBC/PKCS7 cipher set up for encryption, for use as the
 * crypto object of a fingerprint request. getCryptoWrapper first obtains the keystore handle and
 * cipher, then generates a fresh key and initializes the cipher with it. The keystore, cipher and
 * wrapper are fields shared by both steps. Any failure is printed and turns into a null result.
 */
package com.garsadex.vpn.client.service.ticket.fingerprint;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * 构建CreptoObject的Cipher
 * 使用AndroidKeyStore的KeyGenerator来生成Key
 * 使用KeyGenParameterSpec.Builder来设置Key的参数
 *
 */
public class FingerprintCipherManager {

    private KeyStore keyStore;
    private Cipher cipher;

    private CryptoWrapper wrapper = null;

    private String keyAlias = "cmo@kye!";

    public static final FingerprintCipherManager getInstance() {
        return FingerprintCipherManagerHolder.instance;
    }

    FingerprintCipherManager() {
    }

    /**
     * Initialize Cipher-obejct for the FingerprintManager.
     * Do not forget to initialize.
     */
    public CryptoWrapper getCryptoWrapper() {

        // wrapper is replaced only when the cipher is created, and initKey refuses to run while
        // wrapper is still null.
        if (initCipher()) {
            wrapper = new CryptoWrapper(cipher);
        }

        // A wrapper is returned only after its cipher has been initialized with a key. Otherwise
        // the caller gets null, although the field keeps the last wrapper built.
        if (initKey()) {
            return wrapper;
        }

        return null;
    }

    private boolean initCipher() {

        boolean ret = false;
        try {
            // Only the keystore handle is obtained here; it is loaded later in initKey.
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    private boolean initKey() {

        boolean ret = false;

        if (wrapper == null) {
            return ret;
        }

        try {
            KeyGenerator keyGenerator = null;

            // Below API 23, a 128-bit AES key comes from the default provider and is used
            // directly. From API 23 on, the key is generated inside AndroidKeyStore under keyAlias
            // and must be read back from the store.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES);
                keyGenerator.init(128);
            } else {
                keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                /**
                 * KeyGenParameterSpec.Builder     -- 构建KeyGenerator所需要的参数
                 *
                 * KeyProperties.PURPOSE_ENCRYPT   -- 指定使用目的为加密
                 *
                 * setUserAuthenticationRequired   -- 使用指纹必须为真
                 * setBlockModes                   -- 设置CBC模式
                 * setEncryptionPaddings           -- 设置PKCS7填充模式
                 *
                 */
                keyGenerator.init(new KeyGenParameterSpec.Builder(
                        keyAlias,
                        KeyProperties.PURPOSE_ENCRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(
                                KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
            }

            // Generating again under the same alias replaces the stored key, so each call yields a
            // new key.
            SecretKey generatedKey = keyGenerator.generateKey();

            /**
             * Get Key
             */
            keyStore.load(null);
            // The keystore must be loaded before getKey, and the key has no password, hence null.
            SecretKey secretKey = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    ? generatedKey
                    : (SecretKey) keyStore.getKey(keyAlias, null);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // ret becomes true only if every step above finished; any exception leaves it false.
            ret = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

}
