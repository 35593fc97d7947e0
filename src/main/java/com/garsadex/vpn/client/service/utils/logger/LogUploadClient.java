/*
 * Sends byte payloads, alone or with a file, to one URL through HttpConnect, using an SSL context
 * built once in the constructor from an optional PKCS12 client certificate. Each send creates a
 * fresh HttpConnect, hands it the shared context, and returns the raw response bytes, or null if
 * the request threw.
 */
package com.garsadex.vpn.client.service.utils.logger;

import android.text.TextUtils;

import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.network.HttpConnect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

class LogUploadClient {

    private static final String TAG = "LogUploadUtils";

    private final String url;
    /**
     * Set by every send: true when the last put returned without throwing, false when it threw.
     */
    private boolean sendSucceeded;
    /**
     * Reused for every request made by this client; null when no certificate path is set or
     * loading the certificate failed.
     */
    private final SSLContext sslContext;


    public LogUploadClient(UploadConfig uploadConfig) {
        this.sendSucceeded = false;
        this.url = uploadConfig.url;

        this.sslContext = createSslContext(uploadConfig.certPath, uploadConfig.certPassword);
    }

    /**
     * Returns the body from putData, or null on any exception, which is logged rather than
     * rethrown.
     */
    public byte[] sendRequest(byte[] data) {
        byte[] result = null;

        HttpConnect httpConnect = new HttpConnect();
        httpConnect.setSSLContext(this.sslContext);
        try {
            result = httpConnect.putData(this.url, data);
            this.sendSucceeded = true;
        } catch (Exception e) {
            this.sendSucceeded = false;
            Log.logErrorThrowable(TAG, "send request fail", e);
        }

        return result;
    }


    /**
     * Same flow as sendRequest, but the file goes out together with the payload through
     * putDataWithFile.
     */
    public byte[] sendRequestWithFile(byte[] data, File file) {
        byte[] result = null;

        HttpConnect httpConnect = new HttpConnect();
        httpConnect.setSSLContext(this.sslContext);
        try {
            result = httpConnect.putDataWithFile(this.url, data, file);
            this.sendSucceeded = true;
        } catch (Exception e) {
            this.sendSucceeded = false;
            Log.logErrorThrowable(TAG, "send request fail", e);
        }

        return result;
    }


    private SSLContext createSslContext(String certPath, String certPassword) {
        FileInputStream in = null;

        if (!TextUtils.isEmpty(certPath)) {
            try {
                in = new FileInputStream(new File(certPath));
                // A null password is passed on as null to both the key store load and the key
                // manager init.
                char[] password = certPassword != null ? certPassword.toCharArray() : null;
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                keyStore.load(in, password);

                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(keyStore, password);
                KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();
                // Only key managers are supplied; null trust managers leave server certificate
                // checks to the platform's default trust managers.
                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(keyManagers, null, new SecureRandom());
                return sslContext;
            } catch (FileNotFoundException e) {
                Log.logErrorThrowable(TAG, "mdm file(" + certPath + ") not found", e);
            } catch (Exception e) {
                Log.logErrorThrowable(TAG, "init SSLContext failed", e);
            } finally {
                // Runs on success and on failure, so the certificate stream is closed even after
                // the context has been returned.
                CommonUtils.closeQuietly(in);
            }
        }
        return null;
    }
}
