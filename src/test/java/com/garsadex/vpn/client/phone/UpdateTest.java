package com.garsadex.vpn.client.phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * L10: the gateway offers a newer client (PhoneModule.xml says 7.6.5.0, client/aWorkStd.apk holds it); connecting
 * shows the update offer, and accepting it downloads the package and hands it to the system's installer.
 */
public class UpdateTest extends GatewayTestBase {
	private static File data;

	@BeforeClass
	public static void newerClientOnTheGateway() throws Exception {
		data = gatewaySettings("version=7.6.5.0");
		File client = new File(data, "client");
		client.mkdirs();
		Files.copy(new File(data, "update/aWorkStd.apk").toPath(), new File(client, "aWorkStd.apk").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		device.command("type connect_edtVpnAddress " + gateway.address());
		device.command("tap Connect");
		device.waitFor(5000);
		String screen = device.command("screen");
		assertTrue(screen, screen.contains("title=\"Update available\""));

		PrintStream console = System.out;
		ByteArrayOutputStream system = new ByteArrayOutputStream();
		System.setOut(new PrintStream(system, true));
		try {
			device.command("tap Yes");
			device.waitFor(6000);
		} finally {
			System.setOut(console);
		}
		File apk = new File(android.os.Environment.getExternalStorageDirectory(), "aWork_std_7.6.5.0.apk");
		assertArrayEquals(Files.readAllBytes(new File(data, "client/aWorkStd.apk").toPath()), Files.readAllBytes(apk.toPath()));
		assertTrue(system.toString(), system.toString().contains(
				"system: installer: update of com.garsadex.vpn.client.awork.std to 7.6.5.0 accepted"));
	}
}
