package com.garsadex.vpn.client.service.https;

import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.logging.AppLog;

import java.io.Closeable;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the wrapper of a native HTTP request
 * 
 */
public final class HttpRequest implements Closeable
{
    private static final String TAG = "HttpRequest";
    
    static {
        // The natives of HttpRequest, HttpInputStream and MultiHttpRequest live in this library.
        System.loadLibrary("http");
    }
    
    /** Log the creation stack trace of instances that were not closed */
    private static final boolean TRACE_CLOSE = true;
    
    /** Default connect timeout */
    public static final int DEFAULT_CONNECT_TIME = 10;
    
    /** Default read/write timeout */
    public static final int DEFAULT_READ_WRITE_TIME = 15;
    
    /** Type of native objects */
    private static final int NATIVE_HTTP_REQUEST = 1;
    /**
     * These type codes tell destroyObjectNative which kind of handle it is releasing. They must
     * match the values the native side expects.
     */
    private static final int NATIVE_DATA_SOURCE = 2;
    private static final int NATIVE_DATA_TARGET = 3;
    private static final int NATIVE_WEAK_REF = 4;
    private static final int NATIVE_CERT_VERIFY = 5;
    
    private final long mNativePtr;// Pointer to native request
    /**
     * This initializer runs before the constructor body, so the weak handle exists before any
     * native setter receives it. The setters pass it to native code, which reaches the private
     * dispatch* callbacks through it.
     */
    private final long mNativeWeakSelfPtr = createWeakGlobalRefNative(this);// Pointer to weak reference to HttpRequest
    
    private HttpInputStream mInputStream;// InputStream of HttpRequest
    
    private ProgressCallback mDownloadProgressListener;// download progress listener
    private BufferReader mDataSource;// Data source of http request
    private BufferWriter mDataTarget;// Data target of http response
    private SslSessionVerifier mVerifier;
    private long mNativeDataSourcePtr;
    private long mNativeDataTargetPtr;
    private long mNativeCertVerifyPtr;
    
    private boolean mClosed = false;
    /**
     * Records the creation stack so finalize() can report where an unclosed instance came from.
     * close() drops it.
     */
    private Throwable mStackTrace = new Throwable();
    
    private HttpRequest(long pointer)
    {
        mNativePtr = pointer;
    }
    
    /**
     * Create a GET request to the specified URL. After you've configured any request
     * properties, you can retrieve the input stream with getInputStream().
     * 
     * @param url Target URL
     * @return A new HttpRequest
     */
    public static HttpRequest get(String url)
    {
        return get(url, null);
    }
    
    /**
     * A null or empty map is sent as null arrays. Otherwise names and values are parallel arrays
     * paired by index, in the map's iteration order.
     */
    public static HttpRequest get(String url, Map<String, String> headersMap)
    {
        if (TextUtils.isEmpty(url))
        {
            throw new IllegalArgumentException("url cannot be empty");
        }
        long pointer;
        if (headersMap == null || headersMap.isEmpty())
        {
            pointer = getNative(url, null, null);
        }
        else
        {
            int len = headersMap.size();
            String[] names = new String[len];
            String[] values = new String[len];
            int i = 0;
            for (Map.Entry<String, String> entry : headersMap.entrySet())
            {
                names[i] = entry.getKey();
                values[i] = entry.getValue();
                // Null values become "", so native code never gets a null value. Null keys are
                // passed through unchanged.
                if (values[i] == null)
                {
                    values[i] = "";
                }
                i++;
            }
            pointer = getNative(url, names, values);
        }
        return new HttpRequest(pointer);
    }
    
    /**
     * Create a POST request to the specified URL. After you've configured any request
     * properties, you can retrieve the input stream with getInputStream().
     * 
     * @param url Target URL
     * @return A new HttpRequest
     */
    public static HttpRequest post(String url)
    {
        return post(url, null);
    }
    
    public static HttpRequest post(String url, Map<String, String> headersMap)
    {
        if (TextUtils.isEmpty(url))
        {
            throw new IllegalArgumentException("url cannot be empty");
        }
        long pointer;
        if (headersMap == null || headersMap.isEmpty())
        {
            pointer = postNative(url, null, null);
        }
        else
        {
            int len = headersMap.size();
            String[] names = new String[len];
            String[] values = new String[len];
            int i = 0;
            for (Map.Entry<String, String> entry : headersMap.entrySet())
            {
                names[i] = entry.getKey();
                values[i] = entry.getValue();
                if (values[i] == null)
                {
                    values[i] = "";
                }
                i++;
            }
            pointer = postNative(url, names, values);
        }
        return new HttpRequest(pointer);
    }
    
    private static native long postNative(String url, String[] names, String[] values);
    
    /**
     * Set the content for POST.
     * 
     * @param content data to post
     * @return This HttpRequest object to allow for chaining of calls to set methods.
     */
    public HttpRequest setPostBody(String content)
    {
        HttpRequest.this.ensureNotClosed();
        if (content == null)
        {
            content = "";
        }
        // A null body is sent as "".
        setPostBodyNative(mNativePtr, content);
        return this;
    }
    
    private static native void setPostBodyNative(long nativePtr, String content);
    
    /**
     * Post data in multipart/form-data.<br>
     * 
     * @param fileInfo Information of file posted
     * @return This HttpRequest object to allow for chaining of calls to set methods.
     */
    public HttpRequest setPostFile(FormFileBuilder fileInfo)
    {
        checkNotNull(fileInfo, "fileInfo cannot be null");
        HttpRequest.this.ensureNotClosed();
        // Row 0 of the returned array holds names and row 1 holds values, paired by index.
        String[][] param = fileInfo.getParamArrays();
        HttpRequest.setPostFileNative(mNativePtr, param[0], param[1]);
        return this;
    }
    
    private static native void setPostFileNative(long nativePtr, String[] names, String[] values);
    
    /**
     * Set raw data to post
     * 
     * @param data data to post
     * @return This HttpRequest object to allow for chaining of calls to set methods.
     */
    public HttpRequest setPostData(byte[] data)
    {
        checkNotNull(data, "data cannot be null");
        HttpRequest.this.ensureNotClosed();
        setPostDataNative(mNativePtr, data);
        return this;
    }
    
    private static native void setPostDataNative(long nativePtr, byte[] data);
    
    /**
     * Set total size of target
     * 
     * @param size total size
     */
    @SuppressWarnings("unused")
    private void dispatchDataTargetSetSize(int size)
    {
        // This has no Java caller and is called from native code. It only acts when a target was
        // registered through setDataTarget.
        if (mDataTarget != null)
        {
            mDataTarget.setMode(size);
        }
        else
        {
            AppLog.error(TAG, "DataTarget not exist");
        }
    }
    
    /**
     * Reset the data target
     */
    @SuppressWarnings("unused")
    private void dispatchDataTargetReset()
    {
        if (mDataTarget != null)
        {
            mDataTarget.flush();
        }
        else
        {
            AppLog.error(TAG, "DataTarget not exist");
        }
    }
    
    /**
     * Write data to target<br>
     * Return number bytes written<br>
     * Return negative number if not all data has written or error occurs
     * 
     * @param buffer Buffer contains data to be writen
     * @return A integer to indicate number of bytes written
     */
    @SuppressWarnings("unused")
    private int dispatchDataTargetOnWrite(ByteBuffer buffer)
    {
        // Whatever the writer returns goes straight back to native code. -1 means no target is
        // set.
        if (mDataTarget != null)
        {
            return mDataTarget.write(buffer);
        }
        else
        {
            AppLog.error(TAG, "DataTarget not exist");
            return -1;
        }
    }
    
    /**
     * Set the target for receiving response content<br>
     * 
     * @param target the DataTarget instance to receive date
     * @return This HttpRequest object to allow for chaining of calls to set methods.
     */
    public HttpRequest setDataTarget(BufferWriter target)
    {
        HttpRequest.this.ensureNotClosed();
        // The native side is told whether the target is null, so passing null unregisters the
        // target.
        long pointer = setDataTargetNative(mNativePtr, mNativeWeakSelfPtr, target == null);
        // A registration failure with a non-null target keeps the previous target and native
        // handle untouched.
        if (target != null && pointer == 0)
        {
            AppLog.error(TAG, "setDataTargetNative failed");
        }
        else
        {
            mDataTarget = target;
            // The old native target is released only after the new one has been created. If
            // creation fails, the old one stays intact.
            if (mNativeDataTargetPtr != 0)
            {
                destroyObjectNative(mNativeDataTargetPtr, NATIVE_DATA_TARGET);
            }
            mNativeDataTargetPtr = pointer;
        }
        return this;
    }
    
    private static native long setDataTargetNative(long nativePtr, long weakRefPtr, boolean isNull);
    
    /**
     * Get response headers
     * 
     * @return A string contains all response headers
     */
    public String getHeaders()
    {
        HttpRequest.this.ensureNotClosed();
        return getHeadersNative(mNativePtr);
    }
    
    private static native String getHeadersNative(long nativePtr);
    
    /**
     * Get response header list.
     * 
     * @return A header-map instance.
     */
    public Map<String, List<String>> getHeaderList()
    {
        HttpRequest.this.ensureNotClosed();
        
        // A null result from native code is passed on as null, not as an empty map.
        String[][] headers = getHeaderListNative(mNativePtr);
        if (headers == null)
        {
            return null;
        }
        
        Map<String, List<String>> headerList = new HashMap<String, List<String>>(headers.length);
        List<String> firstLineList;
        List<String> valueList;
        for (String[] header : headers)
        {
            // Each row holds the header name at index 0 and its values after it. For
            // ["Set-Cookie","a","b"], the name maps to [a, b].
            firstLineList = Arrays.asList(header);
            int valueLen = header.length - 1;
            // The value list is a fixed-size view over the native array, so add or remove on it
            // throws UnsupportedOperationException. A repeated name in the rows overwrites the
            // earlier entry.
            valueList = firstLineList.subList(1, valueLen + 1);
            headerList.put(header[0], valueList);
        }
        
        return headerList;
    }
    
    private static native String[][] getHeaderListNative(long nativePtr);
    
    /**
     * Get response content
     * 
     * @return A string contains response content
     */
    public String getResponse()
    {
        HttpRequest.this.ensureNotClosed();
        return getResponseNative(mNativePtr);
    }
    
    private static native String getResponseNative(long nativePtr);
    
    /**
     * Get the status code from a HTTP response message.
     * 
     * @return the HTTP Status-Code
     */
    public long getResponseCode()
    {
        HttpRequest.this.ensureNotClosed();
        return getResponseCodeNative(mNativePtr);
    }
    
    private static native long getResponseCodeNative(long nativePtr);
    
    /**
     * Get the response body(data) as a stream from an HTTP connection.
     * 
     * @return InputStream instance of InputStream
     * @throws SFException Throws SFException if failed to get InputStream
     */
    public InputStream getInputStream() throws SFException
    {
        HttpRequest.this.ensureNotClosed();
        
        // The stream is created once and cached, so every call returns the same stream.
        if (mInputStream != null)
        {
            return mInputStream;
        }
        
        long pointer = getInputStreamNative(mNativePtr);
        
        // When the native call fails, nothing is cached, so a later call tries again.
        if (pointer == 0)
        {
            throw new SFException("getInputStreamNative failed");
        }
        
        mInputStream = new HttpInputStream(pointer);
        return mInputStream;
    }
    
    private static native long getInputStreamNative(long nativePtr);
    
    /**
     * Get total size of source
     * 
     * @return size of source
     */
    @SuppressWarnings("unused")
    private int dispatchDataSourceGetSize()
    {
        // Called from native code. -1 tells the native side that no source is registered.
        if (mDataSource != null)
        {
            return mDataSource.size();
        }
        else
        {
            AppLog.error(TAG, "DataSource not exist");
            return -1;
        }
    }
    
    /**
     * Read data from source<br>
     * Return number bytes read<br>
     * Return negative number if not all data has read or error occurs
     * 
     * @param buffer Buffer contains data to be read
     * @return A integer to indicate number of bytes read
     */
    @SuppressWarnings("unused")
    private int dispatchDataSourceOnRead(ByteBuffer buffer)
    {
        if (mDataSource != null)
        {
            return mDataSource.read(buffer);
        }
        else
        {
            AppLog.error(TAG, "DataSource not exist");
            return -1;
        }
    }
    
    /**
     * Set the source for providing request content<br>
     * 
     * @param source the DataSource instance to provide data
     * @return This HttpRequest object to allow for chaining of calls to set methods.
     */
    public HttpRequest setDataSource(BufferReader source)
    {
        HttpRequest.this.ensureNotClosed();
        // The same registration rules as setDataTarget apply. Null unregisters, and a failed
        // non-null registration keeps the old source.
        long pointer = setDataSourceNative(mNativePtr, mNativeWeakSelfPtr, source == null);
        if (source != null && pointer == 0)
        {
            AppLog.error(TAG, "setDataSourceNative failed");
        }
        else
        {
            mDataSource = source;
            // The previous native source is released only after the replacement has been accepted.
            if (mNativeDataSourcePtr != 0)
            {
                destroyObjectNative(mNativeDataSourcePtr, NATIVE_DATA_SOURCE);
            }
            mNativeDataSourcePtr = pointer;
        }
        return this;
    }
    
    private static native long setDataSourceNative(long nativePtr, long weakRefPtr, boolean isNull);
    
    /**
     * Set the client certificate.
     * 
     * @param certName Name of certificate
     * @param password The password to the generated certificate
     * @param certType Type of Cert, @see CertType
     * @return This HttpRequest object to allow for chaining of calls to set methods.
     */
    public HttpRequest setCert(String certName, String password, CertType certType)
    {
        // The null check runs before the closed check, so a null name throws NullPointerException
        // even on a closed request.
        checkNotNull(certName, "cert cannot be null");
        HttpRequest.this.ensureNotClosed();
        
        if (password == null)
        {
            password = "";
        }
        // A null password is sent as "", and a null type falls back to CERT_TYPE_BUS.
        if (certType == null)
        {
            certType = CertType.CERT_TYPE_BUS;
        }
        
        setCertNative(mNativePtr, certName, password, certType.getValue());
        
        return this;
    }
    
    private static native void setCertNative(long nativePtr, String cert, String password, int certType);
    
    /**
     * Get HTTP cookie cache
     * 
     * @return Cookie cache string
     */
    public String getCookies()
    {
        HttpRequest.this.ensureNotClosed();
        return getCookiesNative(mNativePtr);
    }
    
    private static native String getCookiesNative(long nativePtr);
    
    /**
     * Set HTTP cookie cache
     * 
     * @param cookie cookie cache
     * @return HttpRequest object to support chain usage
     */
    public HttpRequest setCookies(String cookie)
    {
        HttpRequest.this.ensureNotClosed();
        if (cookie == null)
        {
            cookie = "";
        }
        setCookiesNative(mNativePtr, cookie);
        return this;
    }
    
    /**
     * Set HTTP cookies to send
     * 
     * @param cookies Cookies to send
     * @return HttpRequest object to support chain usage
     */
    public HttpRequest setCookies(Map<String, String> cookies)
    {
        HttpRequest.this.ensureNotClosed();
        // Builds "k1=v1;k2=v2" in map iteration order. A null or empty map sends "".
        StringBuilder sb = new StringBuilder("");
        if (cookies != null && !cookies.isEmpty())
        {
            for (Map.Entry<String, String> cookie : cookies.entrySet())
            {
                sb.append(cookie.getKey()).append('=');
                sb.append(cookie.getValue());
                sb.append(';');
            }
            // Drops the trailing ';' left by the last pair. For example, "a=1;b=2;" becomes
            // "a=1;b=2".
            sb.deleteCharAt(sb.length() - 1);
        }
        setCookiesNative(mNativePtr, sb.toString());
        return this;
    }
    
    private static native void setCookiesNative(long nativePtr, String cookie);
    
    /**
     * Set keep-alive
     * 
     * @param keepAlive true to indicate keep connection
     * @return This HttpRequest object to allow for chaining of calls to set methods.
     */
    public HttpRequest setKeepAlive(boolean keepAlive)
    {
        HttpRequest.this.ensureNotClosed();
        setKeepAliveNative(mNativePtr, keepAlive);
        return this;
    }
    
    private static native void setKeepAliveNative(long nativePtr, boolean keepAlive);
    
    /**
     * Set cipher list
     * 
     * @param cipherList List of available ciphers
     * @return This HttpRequest object to allow for chaining of calls to set methods.
     */
    public HttpRequest setCipher(String cipherList)
    {
        HttpRequest.this.ensureNotClosed();
        if (cipherList == null)
        {
            cipherList = "";
        }
        setCipherNative(mNativePtr, cipherList);
        return this;
    }
    
    private static native void setCipherNative(long nativePtr, String cipherList);
    
    /**
     * Set gm version
     * 
     * @param gmVersion version of gm
     * @return This HttpRequest object to allow for chaining of calls to set methods.
     */
    public HttpRequest setGMVersion(long gmVersion)
    {
        HttpRequest.this.ensureNotClosed();
        setGMVersionNative(mNativePtr, gmVersion);
        return this;
    }
    
    private static native void setGMVersionNative(long nativePtr, long gmVersion);
    
    /**
     * Whether follow HTTP Redirects.
     * 
     * @param followRedirects True if follow redirects
     * @return This HttpRequest object to allow for chaining of calls to set methods.
     */
    public HttpRequest setFollowRedirects(boolean followRedirects)
    {
        HttpRequest.this.ensureNotClosed();
        setFollowRedirectsNative(mNativePtr, followRedirects);
        return this;
    }
    
    private static native void setFollowRedirectsNative(long nativePtr, boolean followRedirects);
    
    /**
     * Set the connect timeout
     * 
     * @param connectTimeout Connect timeout value
     * @return This HttpRequest object to allow for chaining of calls to set methods.
     */
    public HttpRequest setConnectTimeout(int connectTimeout)
    {
        HttpRequest.this.ensureNotClosed();
        setConnectTimeoutNative(mNativePtr, connectTimeout);
        return this;
    }
    
    private static native void setConnectTimeoutNative(long nativePtr, int connectTimeout);
    
    /**
     * Set the read timeout value.<br>
     * 
     * @param readTimeout Read timeout value
     * @return This HttpRequest object to allow for chaining of calls to set methods.
     */
    public HttpRequest setReadTimeout(int readTimeout)
    {
        HttpRequest.this.ensureNotClosed();
        setReadTimeoutNative(mNativePtr, readTimeout);
        return this;
    }
    
    private static native void setReadTimeoutNative(long nativePtr, int readTimeout);
    
    /**
     * Set the verifier for the server certificate
     * 
     * @param verifier ssl session verifier
     * @return This HttpRequest object to allow for chaining of calls to set methods.
     */
    public HttpRequest setCertificateVerifier(SslSessionVerifier verifier)
    {
        HttpRequest.this.ensureNotClosed();
        // A null verifier unregisters verification on the native side. A failed non-null
        // registration keeps the previous verifier.
        long handle = setCertificateVerifierNative(mNativePtr, mNativeWeakSelfPtr, verifier == null);
        if (verifier != null && handle == 0)
        {
            AppLog.error(TAG, "setCertificateVerifierNative failed");
        }
        else
        {
            mVerifier = verifier;
            // The old native verifier handle is released only after a new one has been returned.
            if (mNativeCertVerifyPtr != 0)
            {
                destroyObjectNative(mNativeCertVerifyPtr, NATIVE_CERT_VERIFY);
            }
            mNativeCertVerifyPtr = handle;
        }
        return this;
    }
    
    private static native long setCertificateVerifierNative(long nativePtr, long weakRefPtr,
            boolean isNull);
    
    /**
     * Called from native code for the server certificate check. The verifier's boolean answer goes
     * back unchanged.
     */
    @SuppressWarnings("unused")
    private boolean dispatchCertificateVerifier(SSLSession sslSession)
    {
        if (sslSession == null)
        {
            // A null session is replaced by an empty SSLSession, so the verifier never receives
            // null. Its getX509Certificate() then returns null.
            return mVerifier.verify(new SSLSession());
        }
        else
        {
            return mVerifier.verify(sslSession);
        }
    }
    
    /**
     * Add a field to the header.<br>
     * 
     * @param requestHeaderName Name of header
     * @param requestHeaderValue Value of header
     * @return This HttpRequest object to allow for chaining of calls to set methods.
     */
    public HttpRequest setRequestHeader(String requestHeaderName, String requestHeaderValue)
    {
        checkNotNull(requestHeaderName, "name cannot be null");
        HttpRequest.this.ensureNotClosed();
        if (requestHeaderValue == null)
        {
            requestHeaderValue = "";
        }
        setRequestHeaderNative(mNativePtr, requestHeaderName, requestHeaderValue);
        return this;
    }
    
    private static native void setRequestHeaderNative(long nativePtr, String requestHeaderName,
            String requestHeaderValue);
    
    /**
     * Set the download progress listener of HttpRequest
     * 
     * @param downloadProgressListener Download progress listener
     * @return This HttpRequest object to allow for chaining of calls to set methods.
     */
    public HttpRequest setDownloadProgressListener(ProgressCallback downloadProgressListener)
    {
        HttpRequest.this.ensureNotClosed();
        // The field is set before native registration, so progress callbacks that arrive right
        // away find the listener.
        mDownloadProgressListener = downloadProgressListener;
        setDownloadProgressListenerNative(mNativePtr, mNativeWeakSelfPtr, (downloadProgressListener == null));
        return this;
    }
    
    private static native void setDownloadProgressListenerNative(
            long nativeObject, long nativeWeakRef, boolean isNull);
    
    /**
     * Forward download progress to the listener
     */
    @SuppressWarnings("unused")
    private int dispatchProgressUpdated(long totalSize, long currentSize)
    {
        if (mDownloadProgressListener != null)
        {
            // The listener's return value goes back to native code as is. -1 is returned when no
            // listener is set.
            return mDownloadProgressListener.onProgress(totalSize, currentSize);
        }
        else
        {
            AppLog.error(TAG, "mDownloadProgressListener not exist");
            return -1;
        }
    }
    
    /**
     * Closes the HttpRequest
     * 
     * This method will free native resources related.
     */
    @Override
    public void close()
    {
        // Unlike most Closeable classes, a second close() throws. Closing twice, for example in
        // try-with-resources plus an explicit call, fails.
        if (mClosed)
        {
            throw new IllegalStateException("invoke method on a closed object");
        }
        mClosed = true;
        mStackTrace = null;
        
        // The weak self handle is released first, before the request and the handles registered on
        // it.
        destroyObjectNative(mNativeWeakSelfPtr, NATIVE_WEAK_REF);
        destroyObjectNative(mNativeDataSourcePtr, NATIVE_DATA_SOURCE);
        destroyObjectNative(mNativeDataTargetPtr, NATIVE_DATA_TARGET);
        destroyObjectNative(mNativePtr, NATIVE_HTTP_REQUEST);
        destroyObjectNative(mNativeCertVerifyPtr, NATIVE_CERT_VERIFY);
    }
    
    @Override
    protected void finalize() throws Throwable
    {
        // This closes only when close() never ran, so the finalizer never hits the double-close
        // exception.
        if (!mClosed)
        {
            if (TRACE_CLOSE)
            {
                AppLog.warnWithThrowable(TAG, "HttpRequest instance not closed, create by ", mStackTrace);
                close();// close for avoid resource leak
            }
        }
        super.finalize();
    }
    
    private static native long createWeakGlobalRefNative(Object object);
    
    private static native void destroyObjectNative(long nativePtr, int type);
    
    private static native long getNative(String url, String[] names, String[] values);
    
    private void ensureNotClosed()
    {
        if (mClosed)
        {
            throw new IllegalStateException("invoke method on a closed object");
        }
    }
    
    /**
     * Looper.myLooper() is null on threads without a looper, so those threads pass this check.
     */
    private void ensureNotOnMainThread()
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            throw new NetworkOnMainThreadException();
        }
    }
    
    /**
     * Throws a NullPointerException with the given text if reference is null.
     * 
     * @param reference
     *            the object reference to check for nullity
     * @param <T>
     *            the type of the reference
     * @return {@code reference} if not {@code null}
     * @throws NullPointerException if {@code reference} is {@code null}
     */
    private static <T> T checkNotNull(T reference, String text)
    {
        if (reference == null)
        {
            throw new NullPointerException(text);
        }
        return reference;
    }
}
