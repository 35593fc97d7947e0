package com.garsadex.vpn.client.service.https;

/**
 * One response of a MultiHttpRequest, wrapping the native response that the pointer designates.
 */
public final class HttpResponse {
    private final long mNativePtr;// Pointer to native response

    HttpResponse(long pointer) {
        mNativePtr = pointer;
    }

    long getNativePointer() {
        return mNativePtr;
    }
}
