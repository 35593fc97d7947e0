/*
 * Backend for API 23 and above that hands every call to FingerprintApi and converts types on the
 * way in and out. CryptoWrapper becomes CryptoHolder, the support CancellationSignal is unwrapped
 * to its platform object, and AuthCallback is wrapped in AuthCallbackAdapter. On success,
 * AuthCallbackAdapter uses toCryptoWrapper to turn the result back into app types.
 */
package com.garsadex.vpn.client.service.ticket.fingerprint;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.os.CancellationSignal;

class FingerprintBackend23 implements FingerprintBackend {

    @Override
    public boolean hasEnrolledFingerprints(Context context) {
        return FingerprintApi.hasEnrolledFingerprints(context);
    }

    @Override
    public boolean isHardwareDetected(Context context) {
        return FingerprintApi.isHardwareDetected(context);
    }

    @Override
    public void authenticate(@NonNull Context context,
                             @Nullable CryptoWrapper crypto,
                             int flags,
                             @Nullable CancellationSignal cancel,
                             @NonNull AuthCallback callback,
                             @Nullable Handler handler) {
        // A null cancel passes through as null. Otherwise the support signal's underlying object
        // is handed over, and FingerprintApi casts it to the platform type.
        FingerprintApi.authenticate(
                context,
                toCryptoHolder(crypto),
                flags,
                cancel != null ? cancel.getCancellationSignalObject() : null,
                toAuthListener(callback),
                handler);
    }

    /**
     * Cipher takes precedence over signature, which takes precedence over mac. A null wrapper, or
     * one with nothing set, becomes a null holder.
     */
    private static CryptoHolder toCryptoHolder(CryptoWrapper crypto) {
        CryptoHolder holder = null;

        if (crypto != null) {
            if (crypto.getCipher() != null) {
                holder = new CryptoHolder(crypto.getCipher());
            } else if (crypto.getSignature() != null) {
                holder = new CryptoHolder(crypto.getSignature());
            } else if (crypto.getMac() != null) {
                holder = new CryptoHolder(crypto.getMac());
            }
        }

        return holder;
    }

    /**
     * Package-visible so AuthCallbackAdapter can convert success results. It uses the same
     * precedence and null handling as toCryptoHolder.
     */
    static CryptoWrapper toCryptoWrapper(CryptoHolder holder) {
        CryptoWrapper wrapper = null;

        if (holder != null) {
            if (holder.getCipher() != null) {
                wrapper = new CryptoWrapper(holder.getCipher());
            } else if (holder.getSignature() != null) {
                wrapper = new CryptoWrapper(holder.getSignature());
            } else if (holder.getMac() != null) {
                wrapper = new CryptoWrapper(holder.getMac());
            }
        }

        return wrapper;
    }

    private static AuthListener toAuthListener(AuthCallback callback) {
        return new AuthCallbackAdapter(callback);
    }

}
