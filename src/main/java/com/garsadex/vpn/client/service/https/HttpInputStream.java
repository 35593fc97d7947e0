/*
 * Adapts a native stream, reached through a pointer fixed at construction, to java.io.InputStream.
 * Every read goes through the native bulk read, and the single-byte read wraps it with a one-byte
 * buffer. Mark and reset are declared unsupported.
 */
package com.garsadex.vpn.client.service.https;

import java.io.InputStream;

/**
 * This is the input stream of HttpRequest
 * 
 */
final class HttpInputStream extends InputStream
{
    private static final String TAG = "HttpInputStream";
    
    private final long mNativeInputStreamPtr;
    
    /**
     * constructor
     * @param pointer Native point to InputStream
     */
    HttpInputStream(long pointer)
    {
        mNativeInputStreamPtr = pointer;
    }
    
    @Override
    public int read()
    {
        byte[] buffer = new byte[1];
        if (read(buffer, 0, 1) == -1)
        {
            return -1;
        }
        else
        {
            // Masking maps the signed byte to 0..255, so a data byte of 0xFF is not mistaken for
            // the -1 end-of-stream value.
            return buffer[0] & 0xFF;
        }
    }
    
    @Override
    public int read(byte[] buffer, int offset, int length)
    {
        return readInputStreamNative(mNativeInputStreamPtr, buffer, offset, length);
    }
    
    @Override
    public boolean markSupported()
    {
        return false;
    }
    
    private static native int readInputStreamNative(long nativePtr, byte[] buffer, int offset, int length);
}
