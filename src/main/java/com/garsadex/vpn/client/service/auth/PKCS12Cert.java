package com.garsadex.vpn.client.service.auth;

import android.text.TextUtils;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * A PKCS#12 client certificate, read with the JDK's PKCS12 KeyStore. Imported certificates are
 * saved again under the device hash as password, so only this device opens them.
 */
public class PKCS12Cert {
    private static final String TAG = "PKCS12Cert";

    /** Charset of subject names of third-party certificates, from login_auth.csp certcodetype. */
    private static String subjectCharset = "UTF-8";
    private static boolean thirdPartyCertDisabled = true;

    private final KeyStore keyStore;
    private final X509Certificate certificate;
    /** The password the file was opened with; its keys stay protected by it until exported. */
    private final char[] password;

    /**
     * Loads the file with the password. A wrong password or a damaged file gives IOException, a
     * store without an X.509 certificate AuthFailureException.
     */
    public PKCS12Cert(File source, String password) throws IOException, AuthFailureException {
        InputStream in = new FileInputStream(source);
        this.password = toChars(password);
        try {
            keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, this.password);
            certificate = findCertificate(keyStore);
        } catch (GeneralSecurityException e) {
            throw new IOException("Can not read PKCS12 file " + source, e);
        } finally {
            in.close();
        }
        if (certificate == null) {
            throw new AuthFailureException("No X.509 certificate in " + source);
        }
    }

    private static X509Certificate findCertificate(KeyStore store) throws GeneralSecurityException {
        Enumeration<String> aliases = store.aliases();
        X509Certificate found = null;
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            Certificate cert = store.getCertificate(alias);
            if (cert instanceof X509Certificate) {
                // The entry with a private key is the client's own certificate.
                if (store.isKeyEntry(alias)) {
                    return (X509Certificate) cert;
                }
                if (found == null) {
                    found = (X509Certificate) cert;
                }
            }
        }
        return found;
    }

    private static char[] toChars(String password) {
        return password == null ? new char[0] : password.toCharArray();
    }

    /**
     * Saves the certificate and key to the target, protected by the password. The keys are
     * protected again with the new password too, since a store keeps each key as it was loaded.
     */
    public void export(File target, String password) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            KeyStore exported = KeyStore.getInstance("PKCS12");
            exported.load(null, null);
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (keyStore.isKeyEntry(alias)) {
                    exported.setKeyEntry(alias, keyStore.getKey(alias, this.password), toChars(password),
                            keyStore.getCertificateChain(alias));
                } else {
                    exported.setCertificateEntry(alias, keyStore.getCertificate(alias));
                }
            }
            exported.store(out, toChars(password));
        } catch (GeneralSecurityException e) {
            throw new IOException("Can not write PKCS12 file " + target, e);
        } finally {
            out.close();
        }
    }

    /** Returns the full subject, RFC 2253. */
    public String getSubject() {
        return certificate.getSubjectX500Principal().getName();
    }

    /** Returns the CN of the subject, or null when the subject has none. */
    public String getSubjectName() {
        // RFC 2253 names are comma-separated TYPE=value pairs, with a backslash escaping a
        // comma or other special character inside a value.
        String subject = getSubject();
        int i = 0;
        while (i < subject.length()) {
            StringBuilder part = new StringBuilder();
            while (i < subject.length() && subject.charAt(i) != ',') {
                char c = subject.charAt(i);
                if (c == '\\' && i + 1 < subject.length()) {
                    i++;
                    c = subject.charAt(i);
                }
                part.append(c);
                i++;
            }
            i++;
            String rdn = part.toString().trim();
            if (rdn.regionMatches(true, 0, "CN=", 0, 3)) {
                return decodeName(rdn.substring(3));
            }
        }
        return null;
    }

    /**
     * Third-party certificates may carry names as raw bytes of another charset; those are decoded
     * again with the charset the gateway names.
     */
    private static String decodeName(String name) {
        if (thirdPartyCertDisabled || TextUtils.isEmpty(subjectCharset)
                || "UTF-8".equalsIgnoreCase(subjectCharset)) {
            return name;
        }
        try {
            for (int i = 0; i < name.length(); i++) {
                if (name.charAt(i) > 0xff) {
                    return name;
                }
            }
            return new String(name.getBytes("ISO-8859-1"), Charset.forName(subjectCharset));
        } catch (Exception e) {
            return name;
        }
    }

    public static void setCharset(String charset, boolean thirdPartyDisabled) {
        subjectCharset = charset;
        thirdPartyCertDisabled = thirdPartyDisabled;
    }

    /**
     * Returns the password of the certificates saved on this device: the MD5 hex digest of the
     * device's Android ID.
     */
    public static String getDeviceHash() {
        String androidId = DeviceIdStorageManager.getInstance().getValue(DeviceIdType.ANDROID_ID);
        if (androidId == null) {
            androidId = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(androidId.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            Log.logErrorThrowable(TAG, "MD5 failed", e);
            return androidId;
        }
    }

    /** Returns the CN of a certificate saved on this device, or null when it cannot be read. */
    public static String getSubjectForDevice(String path) {
        try {
            return new PKCS12Cert(new File(path), getDeviceHash()).getSubjectName();
        } catch (Exception e) {
            Log.logWarnThrowable(TAG, "Can not read certificate " + path, e);
            return null;
        }
    }
}
