package com.garsadex.vpn.client.phone;

import static org.junit.Assert.assertEquals;

import com.garsadex.stubs.device.Device;
import com.garsadex.stubs.gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app started on the device stand-in at its connect screen, with the gateway stand-in running. */
@RunWith(RobolectricTestRunner.class)
public abstract class GatewayTestBase {
	protected GatewayServer gateway;
	protected Device device;

	@Before
	public void startAtConnectScreen() throws Exception {
		gateway = GatewayServer.start(0);
		com.garsadex.stubs.device.DeviceTrust.install(gateway.address());
		System.setProperty("bugreport.url", gateway.address() + "/report.php");
		System.setProperty("detect.internet", gateway.address());
		device = new Device().start();
		device.waitFor(2500);
	}

	@After
	public void stopGateway() {
		gateway.stop();
	}

	/** Runs the device until its screen shows the text, at most the given seconds; returns the last screen. */
	protected String waitForScreen(String text, int seconds) {
		String screen = device.command("screen");
		for (int i = 0; i < seconds && !screen.contains(text); i++) {
			device.waitFor(1000);
			screen = device.command("screen");
		}
		return screen;
	}

	/** Connects to the gateway stand-in: the login screen opens. */
	protected void connect() {
		device.command("type connect_edtVpnAddress " + gateway.address());
		device.command("tap Connect");
		device.waitFor(5000);
		assertEquals(AuthActivity.class, device.current().getClass());
	}

	/** Connects and logs in with a user name and password. */
	protected void login(String user, String password) {
		connect();
		device.command("type auth_username_edit " + user);
		device.command("type auth_password_edit " + password);
		device.command("tap auth_login_btn");
	}

	/**
	 * Makes the next gateway run on a copy of stubs/gateway-data whose gateway.properties has the given key=value
	 * settings; call it from a @BeforeClass method. Returns the copy, for further data files.
	 */
	protected static java.io.File gatewaySettings(String... settings) throws java.io.IOException {
		java.nio.file.Path from = java.nio.file.Paths.get("stubs/gateway-data");
		java.nio.file.Path to = java.nio.file.Files.createTempDirectory("gateway-data");
		Device.copyTree(from, to);
		StringBuilder properties = new StringBuilder(new String(
				java.nio.file.Files.readAllBytes(to.resolve("gateway.properties")), java.nio.charset.StandardCharsets.UTF_8));
		for (String setting : settings) {
			properties.append('\n').append(setting);
		}
		java.nio.file.Files.write(to.resolve("gateway.properties"),
				properties.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
		System.setProperty("gateway.data", to.toString());
		return to.toFile();
	}

	/** A password sign-in of the same user from another device. */
	protected void signInElsewhere(String user, String password) throws Exception {
		javax.net.ssl.SSLContext ssl = javax.net.ssl.SSLContext.getInstance("TLS");
		ssl.init(null, new javax.net.ssl.TrustManager[] { new javax.net.ssl.X509TrustManager() {
			@Override
			public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) {
			}

			@Override
			public java.security.cert.X509Certificate[] getAcceptedIssuers() {
				return new java.security.cert.X509Certificate[0];
			}
		} }, null);
		javax.net.ssl.HttpsURLConnection connection = (javax.net.ssl.HttpsURLConnection) new java.net.URL(
				gateway.address() + "/por/login_psw.csp").openConnection();
		connection.setSSLSocketFactory(ssl.getSocketFactory());
		connection.setHostnameVerifier((host, session) -> true);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (java.io.OutputStream out = connection.getOutputStream()) {
			out.write(("svpn_name=" + user + "&svpn_password=" + password)
					.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
		assertEquals(java.net.HttpURLConnection.HTTP_OK, connection.getResponseCode());
		connection.disconnect();
	}
}
