/*
 * Static wrapper over the platform FingerprintManager. It looks the manager up on every call,
 * converts the app's CryptoHolder into a platform CryptoObject, and wraps an AuthListener in
 * AuthListenerAdapter before starting authentication. Results come back through that adapter,
 * which calls toCryptoHolder to convert the crypto object in the opposite direction.
 */
package com.garsadex.vpn.client.service.ticket.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;

/**
 * Uses API 23 platform classes only; it is reached through FingerprintBackend23, which
 * FingerprintCompat selects only on API 23 and above.
 */
@TargetApi(Build.VERSION_CODES.M)
final class FingerprintApi {

    private static FingerprintManager getManager(Context context) {
        // Fetched from the context on every call; nothing is cached.
        return context.getSystemService(FingerprintManager.class);
    }

    public static boolean hasEnrolledFingerprints(Context context) {
        return getManager(context).hasEnrolledFingerprints();
    }

    public static boolean isHardwareDetected(Context context) {
        return getManager(context).isHardwareDetected();
    }

    /**
     * cancel is typed as Object and cast to the platform CancellationSignal. Null passes through,
     * but any other type throws ClassCastException.
     */
    public static void authenticate(Context context, CryptoHolder crypto, int flags,
                                    Object cancel, AuthListener listener, Handler handler) {
        getManager(context).authenticate(
                toCryptoObject(crypto),
                (CancellationSignal) cancel,
                flags,
                toAuthCallback(listener),
                handler);
    }

    /**
     * Picks the first non-null of cipher, signature and mac. A null holder, or one with all three
     * null, yields null, which the platform accepts as authentication without crypto.
     */
    private static FingerprintManager.CryptoObject toCryptoObject(CryptoHolder holder) {

        FingerprintManager.CryptoObject obj = null;

        if (holder != null) {
            if (holder.getCipher() != null) {
                obj = new FingerprintManager.CryptoObject(holder.getCipher());
            } else if (holder.getSignature() != null) {
                obj = new FingerprintManager.CryptoObject(holder.getSignature());
            } else if (holder.getMac() != null) {
                obj = new FingerprintManager.CryptoObject(holder.getMac());
            }
        }

        return obj;
    }

    /**
     * Converts in the opposite direction with the same cipher, signature, mac precedence, and null
     * in gives null out.
     */
    static CryptoHolder toCryptoHolder(FingerprintManager.CryptoObject object) {
        CryptoHolder holder = null;

        if (object != null) {
            if (object.getCipher() != null) {
                holder = new CryptoHolder(object.getCipher());
            } else if (object.getSignature() != null) {
                holder = new CryptoHolder(object.getSignature());
            } else if (object.getMac() != null) {
                holder = new CryptoHolder(object.getMac());
            }
        }

        return holder;
    }

    /**
     * Creates a new adapter for each authenticate call, so each request reports to the listener it
     * was given.
     */
    private static FingerprintManager.AuthenticationCallback toAuthCallback(AuthListener listener) {
        return new AuthListenerAdapter(listener);
    }

}
