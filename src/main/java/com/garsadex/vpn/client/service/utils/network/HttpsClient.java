/*
 * Sends HTTPS POST and GET requests through HttpsURLConnection, putting the params map into one
 * Cookie header of name=value pairs joined by ';'. post writes the value as a form body, returns
 * the response text for status 200 and null otherwise, and always disconnects. get returns the
 * open response stream, or null on a non-200 status or any error. Both store their connection in
 * one shared field, so disconnect closes whichever was opened last.
 */
package com.garsadex.vpn.client.service.utils.network;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpsClient {
    /**
     * Holds the latest connection opened by post or get; disconnect acts on it.
     */
    private HttpsURLConnection connection = null;

    public String post(String urlStr, Map<String, String> params, String value, String charset, SSLContext context) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        // Example: entries a=1 and b=2 become "a=1;b=2" once the trailing ';' is removed; an empty
        // or null map sends an empty Cookie header.
        StringBuilder paramBuilder = new StringBuilder("");
        if (params != null && !params.isEmpty()) {
            for(Map.Entry<String, String> entry : params.entrySet()) {
                paramBuilder.append(entry.getKey()).append('=');
                paramBuilder.append(entry.getValue());
                paramBuilder.append(';');
            }

            paramBuilder.deleteCharAt(paramBuilder.length() - 1);
        }

        // A null body is sent as zero bytes with Content-Length 0.
        if (value == null) {
            value = "";
        }

        URL url = new URL(urlStr);
        Log.logInfo("HttpsPost", "path url :" + urlStr);

        try {
            // A URL that does not open an HttpsURLConnection makes this cast throw, and the
            // finally block still runs.
            connection = (HttpsURLConnection)url.openConnection();
            connection.setRequestProperty("Cookie", paramBuilder.toString());
            if (connection instanceof HttpsURLConnection) {
                SSLContext socketContext = context;
                // Without a caller context, a TLS context with no key managers and default trust
                // is used, so no client certificate is offered.
                if (context == null) {
                    socketContext = SSLContext.getInstance("TLS");
                    socketContext.init(new KeyManager[0], null, new SecureRandom());
                }

                SSLSocketFactory factory = socketContext.getSocketFactory();
                connection.setSSLSocketFactory(factory);
            }

            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The length and the written body come from the same getBytes() call, so they agree
            // byte for byte.
            connection.setRequestProperty("Content-Length", String.valueOf(value.getBytes().length));
            // only header names are logged, the Cookie header carries the session
            Log.logInfo("HttpsRequest", "request method ===" + connection.getRequestMethod() + "property ===" + connection.getRequestProperties().keySet());
            OutputStream output = connection.getOutputStream();
            output.write(value.getBytes());
            output.flush();
            output.close();
            // getResponseCode sends the request if needed and reads the status; the second call
            // below reuses the same code.
            Log.logInfo("HttpsResponse", "http response code ===========" + connection.getResponseCode());
            if (connection.getResponseCode() != 200) {
                return null;
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder builder = new StringBuilder();

            String content;
            // readLine drops line endings, so a multi-line response comes back joined with no
            // separators.
            while((content = reader.readLine()) != null) {
                builder.append(content);
            }

            connection.getInputStream().close();
            return builder.toString();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Runs on success, on the null return and on failure; the returned string is fully
            // read before the connection closes.
            disconnect();
        }
    }

    /**
     * Unlike post, this always builds its own TLS context and never disconnects, because the
     * caller still reads the returned stream and closes it with disconnect.
     */
    public InputStream get(String urlStr, Map<String, String> params, String value, String charset) throws MalformedURLException {
        StringBuilder paramBuilder = new StringBuilder("");
        if (params != null && !params.isEmpty()) {
            for(Map.Entry<String, String> entry : params.entrySet()) {
                paramBuilder.append(entry.getKey()).append('=');
                paramBuilder.append(entry.getValue());
                paramBuilder.append(';');
            }

            paramBuilder.deleteCharAt(paramBuilder.length() - 1);
        }

        URL url = new URL(urlStr);
        Log.logInfo("HttpsGet", "path url :" + urlStr);
        InputStream in = null;

        try {
            connection = (HttpsURLConnection)url.openConnection();
            connection.setRequestProperty("Cookie", paramBuilder.toString());
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            if (connection instanceof HttpsURLConnection) {
                SSLContext socketContext = SSLContext.getInstance("TLS");
                socketContext.init(new KeyManager[0], null, new SecureRandom());
                SSLSocketFactory factory = socketContext.getSocketFactory();
                connection.setSSLSocketFactory(factory);
            }

            Log.logDebug("HttpsRequest", "request method ===" + connection.getRequestMethod() + "property ===" + connection.getRequestProperties().keySet());
            // The request method stays at its GET default, and this call is what sends the
            // request.
            Log.logDebug("HttpsResponse", "http response code ===========" + connection.getResponseCode());
            if (connection.getResponseCode() != 200) {
                return null;
            }

            in = connection.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return in;
    }

    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }

    }
}
