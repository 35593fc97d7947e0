package com.garsadex.vpn.client.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * L8: after login the time query keeps the session; the service-status screen counts its connected time. When the
 * gateway ends the session (the user signs in elsewhere and the gateway allows one sign-in), the next time query is
 * told so and the client logs out to the login screen.
 */
public class ServerLogoutTest extends GatewayTestBase {
	@BeforeClass
	public static void oneSignInPerUser() throws Exception {
		gatewaySettings("single_login=1");
	}

	@Test
	public void gatewayEndingTheSessionLogsTheClientOut() throws Exception {
		login("alice", "alice123");
		device.waitFor(8000);
		device.command("tap Settings");
		device.waitFor(1500);
		device.command("tap re_settings_service_state");
		device.waitFor(2500);
		String screen = device.command("screen");
		assertTrue(screen, screen.contains("#service_stateValueTV \"alice\""));
		assertFalse(screen, screen.contains("#service_stateValueTV \"00:00:00\""));

		signInElsewhere("alice", "alice123");
		// The user wakes the phone: the time query asks the gateway at once.
		device.command("broadcast android.intent.action.SCREEN_ON");
		device.waitFor(6000);
		assertEquals(AuthActivity.class, device.current().getClass());
	}

	/** A password sign-in of the same user from another device. */
	private void signInElsewhere(String user, String password) throws Exception {
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, new TrustManager[] { new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
		HttpsURLConnection connection = (HttpsURLConnection) new URL(gateway.address() + "/por/login_psw.csp").openConnection();
		connection.setSSLSocketFactory(ssl.getSocketFactory());
		connection.setHostnameVerifier((host, session) -> true);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("svpn_name=" + user + "&svpn_password=" + password).getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(HttpURLConnection.HTTP_OK, connection.getResponseCode());
		connection.disconnect();
	}
}
