package com.garsadex.vpn.client.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.l3vpn.service.VpnServiceManager;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** D2: the log screens turn on debug lines and a packet capture, show the app's log lines, export them as a zip and
 * upload it to the gateway stand-in. */
public class LogScreensTest extends GatewayTestBase {
	@Test
	public void logsAreShownExportedAndUploaded() throws IOException {
		login("alice", "alice123");
		device.waitFor(6000);
		device.command("tap Settings");
		device.command("tap re_settings_log");
		assertEquals(LogActivity.class, device.current().getClass());
		// The debug switch turns the debug lines on (the export below writes some); ten quick taps on the last row
		// show the capture switch, which starts a packet capture.
		device.command("tap switch_log");
		for (int i = 0; i < 10; i++) {
			device.command("tap re_settings_log_serial_num");
		}
		device.command("tap switch_capture");
		assertTrue(VpnServiceManager.getInstance().isCapturing());

		device.command("tap re_settings_log_realtime");
		String screen = device.command("screen");
		assertTrue(screen, screen.matches("(?s).*#tv_realtime_log \"[0-9:]{8} .*Login result: .*"));
		device.command("key BACK");

		device.command("tap re_settings_log_export");
		screen = waitForScreen("exported to", 20);
		Matcher m = Pattern.compile("exported to (\\S+\\.zip)").matcher(screen);
		assertTrue(screen, m.find());
		String exported = logOf(new File(m.group(1)));
		assertTrue(exported, exported.contains("vpn auth passed"));
		assertTrue(exported, exported.contains("D/LogActivity"));
		device.command("tap Ok");

		device.command("tap re_settings_log_submit");
		screen = waitForScreen("were submitted", 20);
		assertTrue(screen, screen.contains("message=\"The logs were submitted. Device ID: 5d41402abc4b2a76\""));
		List<File> uploads = gateway.logUploads();
		assertEquals(1, uploads.size());
		assertTrue(logOf(uploads.get(0)).contains("begin to export log."));
	}

	/** The log lines that a zip of the client holds (logcat.log). */
	private static String logOf(File zip) throws IOException {
		try (ZipFile file = new ZipFile(zip)) {
			ZipEntry entry = file.getEntry("logcat.log");
			assertTrue(zip + " holds no logcat.log", entry != null);
			return new String(file.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
