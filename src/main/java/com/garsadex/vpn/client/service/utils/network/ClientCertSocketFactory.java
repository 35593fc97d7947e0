/*
 * An Apache SSLSocketFactory whose sockets come from its own SSLContext instead of the one the
 * superclass builds. With no key store the context is plain TLS with default managers. With a key
 * store, its keys become key managers for client authentication, and null trust managers leave the
 * platform default trust in place. Layered sockets are checked with the configured hostname
 * verifier before they are returned.
 */
package com.garsadex.vpn.client.service.utils.network;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 联网时携带客户端证书的套接字工厂
 */
public class ClientCertSocketFactory extends SSLSocketFactory {
    SSLContext sslContext;

    public ClientCertSocketFactory(KeyStore keystore, char[] keyPassword) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        super(keystore);
        SSLContext context = SSLContext.getInstance("TLS");
        if(keystore == null) {
            context.init((KeyManager[])null, (TrustManager[])null, new SecureRandom());
        } else {
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keystore, keyPassword);
            KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();
            TrustManager[] trustManagers = null;
            // This branch swaps the TLS context for one obtained under the "SSL" protocol name.
            context = SSLContext.getInstance("SSL");
            context.init(keyManagers, trustManagers, new SecureRandom());
        }

        this.sslContext = context;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // verify throws on a mismatch, so a socket whose host fails the check is never returned.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // The unconnected socket comes from the same context, so plain connects also carry the
        // client key.
        return this.sslContext.getSocketFactory().createSocket();
    }
}
