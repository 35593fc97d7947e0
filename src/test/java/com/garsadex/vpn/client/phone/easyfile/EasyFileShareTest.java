package com.garsadex.vpn.client.phone.easyfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** F9: a file shared from another app (SEND) is saved to the local folder or uploaded to a cloud storage. */
public class EasyFileShareTest extends EasyFileTestBase {
	@Test
	public void fileSharedFromAnotherAppIsSavedOrUploaded() throws Exception {
		openFiles();
		File shared = write(new File(System.getProperty("java.io.tmpdir"), "shared-" + System.nanoTime() + ".txt"), 500, System.currentTimeMillis());
		try {
			device.command("intent android.intent.action.SEND text/plain " + shared.getPath());
			device.waitFor(500);
			device.command("tap Local files");
			device.command("tap Save");
			device.waitFor(500);
			assertTrue(device.command("screen").contains("toast: File saved"));
			assertArrayEquals(Files.readAllBytes(shared.toPath()), Files.readAllBytes(new File(local, shared.getName()).toPath()));

			device.command("intent android.intent.action.SEND text/plain " + shared.getPath());
			device.waitFor(500);
			device.command("tap My documents");
			device.waitFor(500);
			device.command("tap Save");
			device.waitFor(1500);
			assertArrayEquals(Files.readAllBytes(shared.toPath()), Files.readAllBytes(new File(cloud, "1/" + shared.getName()).toPath()));
		} finally {
			shared.delete();
		}
	}
}
