/*
 * Sends PUT requests over HTTPS that present a client certificate from a key store, on a port the
 * caller picks. init builds a ClientCertSocketFactory from the key store and password. It
 * registers that factory as the https scheme in a new DefaultHttpClient and keeps the client, so
 * init must run before putData. putData reuses that client. On any failure it closes idle
 * connections, logs the URL and rethrows. sneakyThrow lets checked exceptions leave methods that
 * declare none.
 */
package com.garsadex.vpn.client.service.utils.network;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 可以自定义端口，向服务端传送双向带证书的连接
 */
public class ClientCertHttpConnect extends HttpConnect {
    private KeyStore keyStore;
    private char[] keyPassword;
    private HttpClient client;

    private HttpParams createParams() {
        HttpParams httpParams = new BasicHttpParams();
        // Both timeouts are in milliseconds, so connect and read each wait up to ten seconds.
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpConnectionParams.setSoTimeout(httpParams, 10000);
        return httpParams;
    }

    /**
     *
     * @param keyStore 证书信息
     * @param keypassword 证书密码
     * @param port 端口号
     */
    public void init(KeyStore keyStore, char[] keypassword, int port) {
        try {
            this.keyStore = keyStore;
            this.keyPassword = keypassword;

            // A null key store yields a factory that offers no client key; see
            // ClientCertSocketFactory.
            SSLSocketFactory factory = new ClientCertSocketFactory(this.keyStore, this.keyPassword);
            factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            client = new DefaultHttpClient(createParams());
            // Registering under "https" makes this factory handle every https request, and the
            // given port becomes the default for URLs that name no port.
            Scheme scheme = new Scheme("https", factory, port);
            client.getConnectionManager().getSchemeRegistry().register(scheme);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public byte[] putData(String url, byte[] data) {
        try {
            try {
                HttpPut httpPut = new HttpPut(url);
                ByteArrayEntity entity = new ByteArrayEntity(data);
                httpPut.setEntity(entity);
                HttpResponse response = this.client.execute(httpPut);
                int statusCode = response.getStatusLine().getStatusCode();
                // Only status 200 counts as success; any other code, other 2xx included, is logged
                // and thrown, then caught just below.
                if(200 != statusCode) {
                    Log.logError("MDMHttpConnect", "MdmNetWork -> HTTP connection failed, the response code is " + statusCode);
                    throw new Exception("HTTP connection failed");
                } else {
                    InputStream inputStream = response.getEntity().getContent();
                    byte[] result = this.readStream(inputStream);
                    return result;
                }
            } catch (Exception e) {
                // Dropping idle pooled connections after a failure makes the next request open a
                // fresh one.
                this.disconnectIdle();
                Log.logErrorFormat("MDMHttpConnect", "MdmNetWork -> request data error, url:%s, %s", new Object[]{url, e.toString()});
                // The original exception survives only in the log line above; callers see just
                // this generic message.
                throw new Exception("Request Data Error");
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * 断开连接
     */
    public void disconnectIdle() {
        if(this.client != null) {
            // A one-millisecond idle limit closes almost every idle connection at once, while
            // connections in use stay open.
            this.client.getConnectionManager().closeIdleConnections(1L, TimeUnit.MILLISECONDS);
        }

    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is rethrown unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
