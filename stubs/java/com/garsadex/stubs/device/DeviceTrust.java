/*
 * Part of the device stand-in (see Device): the device's trusted certificates. A company installs its gateway's
 * certificate (or the CA that signed it) on the phone, so the platform's own HTTPS (HttpsURLConnection, which the
 * app uses for downloads and the network speed test) trusts it. The stand-in gateway makes a self-signed
 * certificate at each start, so the device fetches it from the running server and adds it to the JDK's default
 * trust, the way a user installs a certificate in the system settings.
 */
package com.garsadex.stubs.device;

import java.net.URI;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class DeviceTrust {
	private static final List<X509Certificate> installed = new ArrayList<X509Certificate>();

	private DeviceTrust() {
	}

	/** Adds the certificate that the HTTPS server at this address (https://host:port) shows to the device's trust. */
	public static synchronized void install(String httpsAddress) {
		try {
			URI uri = URI.create(httpsAddress);
			SSLContext any = SSLContext.getInstance("TLS");
			any.init(null, new TrustManager[] { new Recorder(null) }, null);
			try (SSLSocket socket = (SSLSocket) any.getSocketFactory().createSocket(uri.getHost(), uri.getPort())) {
				socket.startHandshake();
				Certificate[] chain = socket.getSession().getPeerCertificates();
				installed.add((X509Certificate) chain[chain.length - 1]);
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			X509TrustManager system = (X509TrustManager) tmf.getTrustManagers()[0];
			SSLContext device = SSLContext.getInstance("TLS");
			device.init(null, new TrustManager[] { new Recorder(system) }, null);
			HttpsURLConnection.setDefaultSSLSocketFactory(device.getSocketFactory());
		} catch (Exception e) {
			throw new IllegalStateException("cannot install the certificate of " + httpsAddress, e);
		}
	}

	/** Trusts what the system trusts and the installed certificates; with no system trust manager it takes any chain. */
	private static final class Recorder implements X509TrustManager {
		private final X509TrustManager system;

		Recorder(X509TrustManager system) {
			this.system = system;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			if (system != null) {
				system.checkClientTrusted(chain, authType);
			}
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			if (system == null) {
				return;
			}
			synchronized (DeviceTrust.class) {
				for (X509Certificate cert : chain) {
					if (installed.contains(cert)) {
						return;
					}
				}
			}
			system.checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return system == null ? new X509Certificate[0] : system.getAcceptedIssuers();
		}
	}
}
