package com.garsadex.stubs.gateway;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * The gateway's trust manager for client certificates. The handshake takes any client certificate, so that a
 * connection without a trusted one still gets an answer; certificate login (LoginSteps.certLogin) then judges the
 * certificate with isIssuedByCa. The accepted issuer named to the client is the CA of the data folder
 * (certs/ca.crt), which signs the users' certificates.
 */
final class ClientCertTrust implements X509TrustManager {

	private final File caFile;

	ClientCertTrust(File dataDir) {
		this.caFile = new File(dataDir, "certs/ca.crt");
	}

	/** The CA of the data folder, or null when there is none. */
	X509Certificate ca() {
		if (!caFile.isFile()) {
			return null;
		}
		try (InputStream in = new FileInputStream(caFile)) {
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		} catch (IOException | CertificateException e) {
			System.err.println("gateway: cannot read " + caFile + ": " + e);
			return null;
		}
	}

	/** Whether the certificate is signed by the data folder's CA and valid today. */
	static boolean isIssuedByCa(File dataDir, X509Certificate cert) {
		X509Certificate ca = new ClientCertTrust(dataDir).ca();
		if (ca == null || cert == null) {
			return false;
		}
		try {
			cert.verify(ca.getPublicKey());
			cert.checkValidity();
			return cert.getIssuerX500Principal().equals(ca.getSubjectX500Principal());
		} catch (GeneralSecurityException e) {
			return false;
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
		// Every client certificate passes the handshake; certificate login checks it.
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		throw new CertificateException("the gateway is no client");
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		X509Certificate ca = ca();
		return ca == null ? new X509Certificate[0] : new X509Certificate[] { ca };
	}
}
