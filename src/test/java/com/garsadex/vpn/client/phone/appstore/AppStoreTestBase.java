package com.garsadex.vpn.client.phone.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Environment;

import com.garsadex.vpn.client.phone.GatewayTestBase;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * The store's tests: alice signed in on a gateway whose data is a copy of stubs/gateway-data, so that a test can
 * publish a changed app list (apps/apps.properties) the way the gateway's administrator would. Notes is the newer
 * package of the two, so it is the first row.
 */
public abstract class AppStoreTestBase extends GatewayTestBase {
	private static Path data;
	private static String original;
	private PrintStream stdout;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@BeforeClass
	public static void copyGatewayData() throws IOException {
		Path from = Paths.get("stubs/gateway-data");
		data = Files.createTempDirectory("gateway-data");
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path to = data.resolve(from.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(to);
				} else {
					Files.copy(file, to);
				}
			}
		}
		long now = System.currentTimeMillis();
		data.resolve("apps/notes.apk").toFile().setLastModified(now - 60_000);
		data.resolve("apps/tasks.apk").toFile().setLastModified(now - 120_000);
		data.resolve("apps/notes-2.apk").toFile().setLastModified(now);
		original = new String(Files.readAllBytes(data.resolve("apps/apps.properties")), StandardCharsets.UTF_8);
		System.setProperty("gateway.data", data.toString());
	}

	@AfterClass
	public static void dropGatewayData() {
		System.clearProperty("gateway.data");
	}

	/** Keeps what the device prints (the system's side: installer, other apps started) besides showing it. */
	@Before
	public void keepPrinted() {
		stdout = System.out;
		System.setOut(new PrintStream(new TeeStream(stdout, printed), true));
	}

	@After
	public void restorePrinted() {
		System.setOut(stdout);
	}

	/** Signs alice in and opens the store from the home screen. */
	protected void openStore() {
		login("alice", "alice123");
		device.waitFor(6000);
		device.command("tap App Store");
		device.waitFor(2500);
		assertEquals(AppStoreActivity.class, device.current().getClass());
	}

	/** The gateway's administrator changes the store's list: the shipped list with these lines added. */
	protected void publish(String... lines) throws IOException {
		Files.write(data.resolve("apps/apps.properties"),
				(original + "\n" + String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
	}

	/** Waits until the screen shows something that matches; returns the match. */
	protected String waitForMatch(String regex, long millis) {
		Pattern pattern = Pattern.compile(regex);
		String screen = "";
		for (long waited = 0; waited <= millis; waited += 100) {
			screen = device.command("screen");
			Matcher m = pattern.matcher(screen);
			if (m.find()) {
				return m.group();
			}
			device.waitFor(100);
		}
		fail("no " + regex + " on the screen:\n" + screen);
		return null;
	}

	/** What the device printed since the test began. */
	protected String printed() {
		return new String(printed.toByteArray(), StandardCharsets.UTF_8);
	}

	/** The store's download folder on the device's shared storage. */
	protected static File downloadDir() {
		return new File(Environment.getExternalStorageDirectory(), "garsadex/download");
	}

	/** Whether the gateway answered a request of the store's package of this app with this code. */
	protected boolean packageServed(String appId, int code) {
		for (String line : gateway.served()) {
			if (line.startsWith("GET /mobileapp/") && line.endsWith("/" + appId + ".pkg -> " + code)) {
				return true;
			}
		}
		return false;
	}

	private static final class TeeStream extends java.io.OutputStream {
		private final java.io.OutputStream a;
		private final java.io.OutputStream b;

		TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
			this.a = a;
			this.b = b;
		}

		@Override
		public void write(int c) throws IOException {
			a.write(c);
			synchronized (b) {
				b.write(c);
			}
		}

		@Override
		public void write(byte[] buf, int off, int len) throws IOException {
			a.write(buf, off, len);
			synchronized (b) {
				b.write(buf, off, len);
			}
		}
	}
}
