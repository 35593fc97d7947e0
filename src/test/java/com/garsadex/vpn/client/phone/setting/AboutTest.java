package com.garsadex.vpn.client.phone.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.webkit.WebView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.GatewayTestBase;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** X4: about shows the version, finds a newer one on the gateway, clears the cache and opens help, legal, website. */
public class AboutTest extends GatewayTestBase {
	private static Path data;

	/** A copy of the gateway's data, whose version the test raises after the login. */
	@BeforeClass
	public static void copyGatewayData() throws IOException {
		data = Files.createTempDirectory("gateway-data");
		Path from = new File("stubs/gateway-data").toPath();
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = data.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		System.setProperty("gateway.data", data.toString());
	}

	@AfterClass
	public static void dropGatewayData() {
		System.clearProperty("gateway.data");
	}

	@Test
	public void aboutChecksVersionClearsCacheAndOpensPages() throws IOException {
		login("alice", "alice123");
		device.waitFor(6000);
		device.command("tap Settings");
		device.waitFor(800);
		device.command("tap re_settings_about");
		device.waitFor(2000);
		String about = device.command("screen");
		assertTrue(about, about.contains("#tv_settings_version_code \"7.6.3.4.88790"));
		assertTrue(about, about.contains("#tv_settings_version_update \"This is the latest version\""));
		device.command("key BACK");

		Path properties = data.resolve("gateway.properties");
		String text = new String(Files.readAllBytes(properties), StandardCharsets.UTF_8);
		Files.write(properties, text.replace("version=7.6.3.4", "version=7.6.4.0").getBytes(StandardCharsets.UTF_8));
		device.command("tap re_settings_about");
		device.waitFor(2000);
		about = device.command("screen");
		assertTrue(about, about.contains("#tv_settings_version_update \"Update available: 7.6.4.0\""));
		device.command("tap re_version_update");
		device.waitFor(2000);
		assertEquals(VersionUpdateActivity.class, device.current().getClass());
		String update = device.command("screen");
		assertTrue(update, update.contains("#tv_check_available_update \"Update available: 7.6.4.0\""));
		device.command("key BACK");

		File cached = new File(Environment.getExternalStorageDirectory(), "garsadex/download/old.apk");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[] { 1, 2, 3 });
		device.command("tap clean");
		assertFalse(cached.exists());
		assertTrue(device.command("screen").contains("toast: The cache was cleared"));

		device.command("tap re_help_and_feedback");
		device.waitFor(500);
		assertEquals(HelpAndFeedBackActivity.class, device.current().getClass());
		device.command("key BACK");
		device.command("tap re_legal_info");
		device.waitFor(500);
		assertEquals(LegalInfoActivity.class, device.current().getClass());
		device.command("key BACK");
		device.command("tap re_offical_web");
		device.waitFor(500);
		assertEquals(OfficalWebsiteActivity.class, device.current().getClass());
		WebView web = device.current().findViewById(R.id.webView);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://www.vendor"));
	}
}
