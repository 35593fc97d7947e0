package com.garsadex.vpn.client.service.utils.jni;

import com.garsadex.vpn.client.service.https.CertType;
import com.garsadex.vpn.client.service.utils.IoUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * Tells which kind of client certificate a PKCS12 file holds.
 */
public final class CertUtils {

    private static final String TAG = "CertUtils";

    /** The signature algorithm SM3withSM2 of GM certificates. */
    private static final String OID_SM3_WITH_SM2 = "1.2.156.10197.1.501";

    private CertUtils() {
    }

    /**
     * Returns CERT_TYPE_GM for an SM2 certificate, CERT_TYPE_BUS for any other certificate, and
     * CERT_TYPE_NONE when the file cannot be opened with the password.
     */
    public static CertType getCertType(String certPath, String password) {
        if (certPath == null) {
            return CertType.CERT_TYPE_NONE;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(certPath);
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password == null ? new char[0] : password.toCharArray());
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                Certificate cert = keyStore.getCertificate(aliases.nextElement());
                if (cert instanceof X509Certificate
                        && OID_SM3_WITH_SM2.equals(((X509Certificate) cert).getSigAlgOID())) {
                    return CertType.CERT_TYPE_GM;
                }
            }
            return CertType.CERT_TYPE_BUS;
        } catch (Exception e) {
            Log.logErrorThrowable(TAG, "read certificate fail", e);
            return CertType.CERT_TYPE_NONE;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
