package com.garsadex.vpn.client.phone.mdm;

import static org.junit.Assert.assertTrue;

import com.garsadex.stubs.device.Device;
import com.garsadex.stubs.mdm.MdmServer;
import com.garsadex.vpn.client.phone.GatewayTestBase;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.After;
import org.junit.Before;

/** The gateway stand-in with its MDM server, whose certificate the device trusts as the company's root. */
public abstract class MdmTestBase extends GatewayTestBase {
	protected MdmServer mdm;

	@Before
	public void startMdm() throws Exception {
		// The server reads a copy of stubs/mdm-data, which a test may change first.
		File data = Files.createTempDirectory("mdm-data").toFile();
		copy(new File("stubs/mdm-data"), data);
		editData(data);
		System.setProperty("mdm.data", data.getPath());
		mdm = MdmServer.start(0);
		mdm.installTrust();
		gateway.setMdm(mdm);
		Device.mdm = mdm;
	}

	@After
	public void stopMdm() {
		mdm.stop();
	}

	/** Changes the MDM server's data folder before it starts; nothing by default. */
	protected void editData(File data) throws IOException {
	}

	/** Sets one line "key=value" of a properties file of the data folder (appended: the last one counts). */
	protected static void setProperty(File data, String file, String key, String value) throws IOException {
		Files.write(new File(data, file).toPath(), ("\n" + key + "=" + value + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);
	}

	private static void copy(File from, File to) throws IOException {
		to.mkdirs();
		for (File f : from.listFiles()) {
			if (f.isDirectory()) {
				copy(f, new File(to, f.getName()));
			} else {
				Files.copy(f.toPath(), new File(to, f.getName()).toPath());
			}
		}
	}

	/** Runs the device until the MDM server has served a request whose line contains the text. */
	protected void awaitRequest(String text, long millis) {
		for (long waited = 0; waited < millis; waited += 500) {
			for (String line : mdm.requests()) {
				if (line.contains(text)) {
					return;
				}
			}
			device.waitFor(500);
		}
		assertTrue("no MDM request with " + text + " in " + mdm.requests(), false);
	}

	/** Logs bob (a user under device management) in and waits until the device has taken its queued commands. */
	protected void loginAndRegister() {
		login("bob", "bob123");
		awaitRequest("ack Message", 20000);
		device.waitFor(1500);
	}
}
