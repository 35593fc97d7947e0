/*
 * Fallback backend for releases before API 23 that reports no hardware and no enrolled
 * fingerprints.
 */
package com.garsadex.vpn.client.service.ticket.fingerprint;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.os.CancellationSignal;

class FingerprintBackendLegacy implements FingerprintBackend {

    @Override
    public boolean hasEnrolledFingerprints(Context context) {
        // Always false, so FingerprintAuthenticator.isAvailable is false on these releases.
        return false;
    }

    @Override
    public boolean isHardwareDetected(Context context) {
        return false;
    }

    @Override
    public void authenticate(@NonNull Context context,
                             @Nullable CryptoWrapper crypto,
                             int flags,
                             @Nullable CancellationSignal cancel,
                             @NonNull AuthCallback callback,
                             @Nullable Handler handler) {
        // Does nothing and never invokes the callback, so a caller waiting for an event receives
        // none.
        return;
    }
}
