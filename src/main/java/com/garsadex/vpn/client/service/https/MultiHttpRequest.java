package com.garsadex.vpn.client.service.https;

import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import com.garsadex.vpn.client.service.logging.AppLog;

import java.io.Closeable;
import java.util.List;

/**
 * This is the wrapper of a native multiple HTTP request
 * 
 */
public final class MultiHttpRequest implements Closeable
{
    private static final String TAG = "MultiHttpRequest";
    
    /** Log the creation stack trace of instances that were not closed */
    private static final boolean TRACE_CLOSE = true;
    
    /** Type of native objects */
    private static final int NATIVE_MULTI_HTTP_REQUEST = 1;
    private static final int NATIVE_WEAK_REF = 2;
    
    private final long mNativePtr;// Pointer to native multiple request
    private final long mNativeWeakSelfPtr;// Pointer to weak reference to MultiHttpRequest
    
    private ResponseCallback mResultCallback;
    
    private boolean mClosed = false;
    private Throwable mStackTrace = new Throwable();
    
    private MultiHttpRequest(long pointer)
    {
        mNativePtr = pointer;
        // The weak self handle is created after the native pointer is stored. setResultCallback
        // hands it to native code, which reaches dispatchResultCallback through it.
        mNativeWeakSelfPtr = createWeakGlobalRefNative(this);
    }
    
    /**
     * Create GET requests to the specified URLs.
     * 
     * @param urlList list of urls
     * @return A new MultiHttpRequest
     */
    public static MultiHttpRequest get(List<String> urlList)
    {
        // An empty list or a list containing null is rejected before any native call.
        if (urlList == null || urlList.isEmpty() || urlList.contains(null))
        {
            throw new IllegalArgumentException("urls cannot be empty or null or contains null");
        }
        String[] urls = new String[urlList.size()];
        // The array is sized to the list, so toArray fills it in place and keeps the list's order.
        long pointer = getNative(urlList.toArray(urls));
        return new MultiHttpRequest(pointer);
    }
    
    private static native long getNative(String[] urls);
    
    /**
     * Create POST requests to the specified URLs.
     * 
     * @param urlList list of urls
     * @return A new MultiHttpRequest
     */
    public static MultiHttpRequest post(List<String> urlList)
    {
        if (urlList == null || urlList.isEmpty() || urlList.contains(null))
        {
            throw new IllegalArgumentException("urls cannot be null or empty or contains null");
        }
        String[] urls = new String[urlList.size()];
        long pointer = postNative(urlList.toArray(urls));
        return new MultiHttpRequest(pointer);
    }
    
    private static native long postNative(String[] urls);
    
    /**
     * This method can be used in request with different method type.
     * 
     * @param urlList a list of url
     * @param methodList a list of method type
     * @return A new MultiHttpRequest
     */
    public static MultiHttpRequest createRequests(List<String> urlList, List<String> methodList)
    {
        // Both lists must be non-empty, null-free and the same size. Entries are paired by index,
        // so urlList.get(i) is sent with methodList.get(i).
        if (urlList == null || methodList == null || urlList.isEmpty() || methodList.isEmpty()
                || urlList.contains(null) || methodList.contains(null))
        {
            throw new IllegalArgumentException(
                    "urls and methods cannot be null or empty or contains null");
        }
        if (urlList.size() != methodList.size())
        {
            throw new IllegalArgumentException("urls.size() MUST be same as methods.size()");
        }
        String[] urls = new String[urlList.size()];
        String[] methods = new String[methodList.size()];
        long pointer = createRequestsNative(urlList.toArray(urls), methodList.toArray(methods));
        return new MultiHttpRequest(pointer);
    }
    
    private static native long createRequestsNative(String[] url, String[] method);
    
    /**
     * Set the connect timeout
     * 
     * @param connectTimeout Connect timeout value
     * @return This MultiHttpRequest object to allow for chaining of calls to set methods.
     */
    public MultiHttpRequest setConnectTimeout(int connectTimeout)
    {
        MultiHttpRequest.this.ensureNotClosed();
        setConnectTimeoutNative(mNativePtr, connectTimeout);
        return this;
    }
    
    private static native void setConnectTimeoutNative(long nativePtr, int connectTimeout);
    
    /**
     * Set the read timeout value.<br>
     * 
     * @param readTimeout Read timeout value
     * @return This MultiHttpRequest object to allow for chaining of calls to set methods.
     */
    public MultiHttpRequest setReadTimeout(int readTimeout)
    {
        MultiHttpRequest.this.ensureNotClosed();
        setReadTimeoutNative(mNativePtr, readTimeout);
        return this;
    }
    
    private static native void setReadTimeoutNative(long nativePtr, int socketTimeout);
    
    /**
     * Set cipher list
     * 
     * @param cipherList List of available ciphers
     * @return This MultiHttpRequest object to allow for chaining of calls to set methods.
     */
    public MultiHttpRequest setCipher(String cipherList)
    {
        MultiHttpRequest.this.ensureNotClosed();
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
     * @return This MultiHttpRequest object to allow for chaining of calls to set methods.
     */
    public MultiHttpRequest setGMVersion(long gmVersion)
    {
        MultiHttpRequest.this.ensureNotClosed();
        setGMVersionNative(mNativePtr, gmVersion);
        return this;
    }
    
    private static native void setGMVersionNative(long nativePtr, long gmVersion);
    
    /**
     * This has no Java caller and is called from native code once per result. A zero pointer
     * yields a null response, so callbacks must handle null.
     */
    @SuppressWarnings("unused")
    private int dispatchResultCallback(String url, int isSuccess, long pointer)
    {
        if (mResultCallback == null)
        {
            AppLog.error(TAG, "mResultCallback not exist");
            return -1;
        }
        HttpResponse response = null;
        if (pointer != 0)
        {
            response = new HttpResponse(pointer);
        }
        // The callback's return value goes back to native code unchanged. -1 means no callback is
        // registered.
        return mResultCallback.onResponse(url, isSuccess, response);
    }
    
    /**
     * Set the callback to receive the results of the requests
     * 
     * @param callback result callback
     * @return This MultiHttpRequest object to allow for chaining of calls to set methods.
     */
    public MultiHttpRequest setResultCallback(ResponseCallback callback)
    {
        MultiHttpRequest.this.ensureNotClosed();
        // The field is set before native registration, so a result that arrives right away finds
        // the callback. Null unregisters.
        mResultCallback = callback;
        setResultCallbackNative(mNativePtr, mNativeWeakSelfPtr, (mResultCallback == null));
        return this;
    }
    
    private static native void setResultCallbackNative(
            long nativeObject, long nativeWeakRef, boolean isNull);
    
    /**
     * Executes the HTTP requests.<br>
     * 
     * @return Result code of the execution
     */
    public int execute()
    {
        MultiHttpRequest.this.ensureNotClosed();
        // Returns the native result code as is.
        return executeNative(mNativePtr);
    }
    
    private static native int executeNative(long nativePtr);
    
    /**
     * Closes the MultiHttpRequest
     * 
     * This method will free native resources related.
     */
    @Override
    public void close()
    {
        // A second close() throws instead of being ignored.
        if (mClosed)
        {
            throw new IllegalStateException("invoke method on a closed object");
        }
        mClosed = true;
        mStackTrace = null;
        
        // The weak self handle is released before the batch itself.
        destroyObjectNative(mNativeWeakSelfPtr, NATIVE_WEAK_REF);
        destroyObjectNative(mNativePtr, NATIVE_MULTI_HTTP_REQUEST);
    }
    
    @Override
    protected void finalize() throws Throwable
    {
        // This closes only if close() never ran, so the finalizer does not hit the double-close
        // exception.
        if (!mClosed)
        {
            if (TRACE_CLOSE)
            {
                AppLog.warnWithThrowable(TAG, "MultiHttpRequest instance not closed, create by ", mStackTrace);
                close();// close for avoid resource leak
            }
        }
        super.finalize();
    }
    
    private static native long createWeakGlobalRefNative(Object object);
    
    private static native void destroyObjectNative(long nativePtr, int type);
    
    private void ensureNotClosed()
    {
        if (mClosed)
        {
            throw new IllegalStateException("invoke method on a closed object");
        }
    }
    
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
