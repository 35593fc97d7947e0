/*
 * Holds a certificate as text together with a digest string, and parses the text into an
 * X509Certificate only when getX509Certificate is called. Parse failures are logged and returned
 * as null rather than thrown.
 */
package com.garsadex.vpn.client.service.https;

import android.text.TextUtils;

import com.garsadex.vpn.client.service.logging.AppLog;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Holds a certificate encoded as an X.509 string
 * and its message digest, and parses the certificate
 * on request.
 *
 */
public class SSLSession
{
    private static final String TAG = "SSLSession";
    
    private String mX509;
    
    private String mMessageDigest;
    
    /**
     * Leaves both fields null, so getX509Certificate logs and returns null and getMessageDigest
     * returns null.
     */
    public SSLSession()
    {
        
    }
    
    public SSLSession(String x509, String messageDigest)
    {
        mX509 = x509;
        mMessageDigest = messageDigest;
    }
    
    public X509Certificate getX509Certificate()
    {
        if (TextUtils.isEmpty(mX509))
        {
            AppLog.error(TAG, "mX509 is invalid");
            return null;
        }
        
        // getBytes uses the platform default charset; the X.509 factory accepts DER bytes or
        // Base64 text between BEGIN/END markers.
        ByteArrayInputStream bis = new ByteArrayInputStream(mX509.getBytes());
        
        X509Certificate x509 = null;
        try
        {
            CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
            x509 = (X509Certificate)certificatefactory.generateCertificate(bis);
        }
        catch (CertificateException e)
        {
            AppLog.errorWithThrowable(TAG, "Create X509 cert fail.", e);
            return null;
        }
        
        return x509;
    }
    
    public String getMessageDigest()
    {
        return mMessageDigest;
    }
    
}
