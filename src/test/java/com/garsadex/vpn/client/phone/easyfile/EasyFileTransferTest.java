package com.garsadex.vpn.client.phone.easyfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** F5, F7: upload and download land whole, with progress in the transfer manager; pause and resume go on from
 * where they stopped; off Wi-Fi a running transfer pauses with the code's dialog and Continue resumes it; a row's
 * menu opens from its arrow, and Clean removes paused transfers for good. */
public class EasyFileTransferTest extends EasyFileTestBase {
	@Test
	public void uploadDownloadPauseResumeAndMobileNetwork() throws Exception {
		openFiles();
		File up = write(new File(local, "up.bin"), 3 << 20, System.currentTimeMillis());
		File down = write(new File(cloud, "1/down.bin"), 1 << 20, System.currentTimeMillis());

		// Upload: pick the file, then the storage; the transfer manager shows its progress.
		device.command("tap Local files");
		device.waitFor(500);
		device.command("tap Edit");
		device.command("tap up.bin");
		device.command("tap Upload");
		device.command("tap My documents");
		device.waitFor(500);
		device.command("tap opeater_ok");
		device.command("tap Done");
		device.command("tap file_parent_back");
		device.command("tap Transfers");
		device.waitFor(700);
		assertTrue(device.command("screen"), device.command("screen").matches("(?s).*\"Uploading\\d+%.*"));
		// A tap pauses it: the partial file stays as it is; another tap goes on from there and the file lands whole.
		device.command("tap up.bin");
		device.waitFor(500);
		File partial = new File(cloud, "1/up.bin.~EFD");
		long stopped = partial.length();
		assertTrue(device.command("screen").contains("\"Paused"));
		assertTrue(stopped > 0 && stopped < up.length());
		device.waitFor(1000);
		assertEquals(stopped, partial.length());
		device.command("tap up.bin");
		waitUntil("\"Location: /My documents\"", 8000);
		assertArrayEquals(Files.readAllBytes(up.toPath()), Files.readAllBytes(new File(cloud, "1/up.bin").toPath()));

		// Download lands in the local folder.
		device.command("tap tranction_back");
		device.command("tap My documents");
		device.waitFor(500);
		device.command("tap Edit");
		device.command("tap down.bin");
		device.command("tap menu_download");
		device.waitFor(2500);
		assertArrayEquals(Files.readAllBytes(down.toPath()), Files.readAllBytes(new File(local, "down.bin").toPath()));

		// Off Wi-Fi, a running transfer pauses and the dialog asks; Continue resumes it. The hub listens for network
		// changes while it is in front: the upload is started, the user goes home and opens Files again.
		File big = write(new File(local, "big.bin"), 4 << 20, System.currentTimeMillis());
		device.command("tap Done");
		device.command("tap file_parent_back");
		device.command("tap Local files");
		device.waitFor(500);
		device.command("tap Edit");
		device.command("tap big.bin");
		device.command("tap Upload");
		device.command("tap Shared documents(Projects)");
		device.waitFor(500);
		device.command("tap opeater_ok");
		device.command("tap Done");
		device.command("tap file_parent_back");
		device.command("key BACK");
		device.command("tap Files");
		device.command("broadcast android.net.conn.CONNECTIVITY_CHANGE networkType=0");
		device.waitFor(300);
		String dialog = device.command("screen");
		assertTrue(dialog, dialog.contains("Continue"));
		long paused = new File(cloud, "2/big.bin.~EFD").length();
		device.waitFor(1000);
		assertEquals(paused, new File(cloud, "2/big.bin.~EFD").length());
		device.command("tap Continue");
		device.waitFor(5000);
		assertArrayEquals(Files.readAllBytes(big.toPath()), Files.readAllBytes(new File(cloud, "2/big.bin").toPath()));

		// A paused download: its row's arrow opens the row's menu, and Clean removes it for good.
		write(new File(cloud, "1/late.bin"), 4 << 20, System.currentTimeMillis());
		device.command("network wifi");
		device.command("tap My documents");
		device.waitFor(500);
		device.command("tap Edit");
		device.command("tap late.bin");
		device.command("tap menu_download");
		device.command("tap Done");
		device.command("tap file_parent_back");
		device.command("tap Transfers");
		device.command("tap late.bin");
		device.command("tap class_arrow_right");
		String menu = device.command("screen");
		assertTrue(menu, menu.contains("#tool_transfer_cancel \"Cancel\""));
		device.command("key BACK");
		device.command("tap btn_clean");
		device.command("tap Ok");
		device.command("tap tranction_back");
		assertFalse(device.command("screen").contains("#transfer_num"));
		device.command("tap Transfers");
		assertFalse(device.command("screen").contains("late.bin"));
		// The transfers' status broadcasts carry file names and paths: they go to the app's own receivers only.
		int progress = 0;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.garsadex.efs.transfer".equals(sent.getAction())) {
				assertEquals("com.garsadex.vpn.client.awork.std", sent.getPackage());
				progress++;
			}
		}
		assertTrue(progress > 0);
	}
}
