package com.garsadex.vpn.client.phone.easyfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

/** F1, F2, F8: the hub lists recent, local and the user's cloud storages; local files list, sort, search and open
 * in another app; what was opened is in the recent files until they are cleared. */
public class EasyFileLocalTest extends EasyFileTestBase {
	@Test
	public void hubLocalFilesAndRecentFiles() throws Exception {
		String hub = openFiles();
		for (String row : new String[] {"Recent files", "Local files", "My documents", "Shared documents(Projects)",
				"Shared documents(Manuals)"}) {
			assertTrue(hub, hub.contains("#file_manager_title \"" + row + "\""));
		}
		long now = System.currentTimeMillis();
		write(new File(local, "alpha.txt"), 10, now - 30000);
		write(new File(local, "beta.log"), 3000, now - 20000);
		write(new File(local, "gamma.txt"), 300, now - 10000);
		write(new File(local, "notes/alpha2.txt"), 5, now - 40000);
		device.command("tap Local files");
		device.waitFor(1000);
		assertEquals("notes,alpha.txt,beta.log,gamma.txt", names());
		device.command("tap file_sort_setting");
		device.command("tap By size");
		device.waitFor(500);
		assertEquals("notes,beta.log,gamma.txt,alpha.txt", names());
		device.command("tap file_sort_setting");
		device.command("tap By time");
		device.waitFor(500);
		assertEquals("notes,gamma.txt,beta.log,alpha.txt", names());

		device.command("tap file_search_key");
		device.command("type file_search_key alpha");
		device.command("key ENTER");
		device.waitFor(1000);
		assertEquals("alpha.txt,alpha2.txt", names().replace("alpha2.txt,alpha.txt", "alpha.txt,alpha2.txt"));
		device.command("tap file_search_cancel");
		device.waitFor(500);

		// Opening a file hands a VIEW intent with its type to another app, and the file becomes a recent file.
		PrintStream out = System.out;
		ByteArrayOutputStream system = new ByteArrayOutputStream();
		System.setOut(new PrintStream(system, true));
		try {
			device.command("tap gamma.txt");
		} finally {
			System.setOut(out);
		}
		assertTrue(system.toString(), system.toString().matches("(?s).*act=android.intent.action.VIEW .*typ=text/plain.*"));
		device.command("tap file_parent_back");
		device.command("tap Recent files");
		device.waitFor(500);
		assertEquals("gamma.txt", names());
		device.command("tap btn_clean");
		device.command("tap Ok");
		assertEquals("", names());
		assertTrue(device.command("screen").contains("\"No recent files\""));
	}
}
