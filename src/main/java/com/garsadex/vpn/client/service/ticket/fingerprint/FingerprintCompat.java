/*
 * Single access point that picks a fingerprint backend by API level and forwards availability
 * checks and authenticate to it. Every call supplies the application context obtained from
 * SFApplication.
 */
package com.garsadex.vpn.client.service.ticket.fingerprint;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.os.CancellationSignal;

import com.garsadex.vpn.client.service.manager.SFApplication;

public final class FingerprintCompat {

    private static FingerprintBackend impl;

    static {
        // Chosen in a static initializer, so the choice is fixed for the life of the process; API
        // 23 and above get FingerprintBackend23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            impl = new FingerprintBackend23();
        } else {
            impl = new FingerprintBackendLegacy();
        }
    }

    public static FingerprintCompat getInstance() {
        return FingerprintCompatHolder.instance;
    }

    /**
     * Context
     */
    private Context context = SFApplication.getContext();

    FingerprintCompat() {

    }

    /**
     * 检查是否有已经注册的指纹信息
     */
    public boolean hasEnrolledFingerprints() {
        return impl.hasEnrolledFingerprints(context);
    }

    /**
     * 检查指纹识别硬件是否检测到
     */
    public boolean isHardwareDetected() {
        return impl.isHardwareDetected(context);
    }

    /**
     * Arguments pass through unchanged. On the legacy backend nothing happens and callback is
     * never called.
     */
    public void authenticate(@Nullable CryptoWrapper crypto,
                             int flags,
                             @Nullable CancellationSignal cancel,
                             @NonNull AuthCallback callback,
                             @Nullable Handler handler) {
        impl.authenticate(context, crypto, flags, cancel, callback, handler);
    }

}
