/*
 * Contract for a fingerprint implementation chosen by API level; FingerprintCompat calls it with
 * the application context.
 */
package com.garsadex.vpn.client.service.ticket.fingerprint;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.os.CancellationSignal;

interface FingerprintBackend {

    boolean hasEnrolledFingerprints(Context context);

    boolean isHardwareDetected(Context context);

    /**
     * crypto, cancel and handler may be null; outcomes are delivered only through callback.
     */
    void authenticate(@NonNull Context context,
                      @Nullable CryptoWrapper crypto,
                      int flags,
                      @Nullable CancellationSignal cancel,
                      @NonNull AuthCallback callback,
                      @Nullable Handler handler);

}
