package com.garsadex.vpn.client.phone.easyfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** F3, F4: in a cloud storage, search, new folder, rename, copy (with the name-clash dialog), move and delete
 * change the store's folder; in the local folder, new folder, copy and move. */
public class EasyFileCloudTest extends EasyFileTestBase {
	@Test
	public void cloudStorageFolderOperations() throws Exception {
		openFiles();
		File store = new File(cloud, "1");
		write(new File(store, "plan.txt"), 200, System.currentTimeMillis());
		new File(store, "Reports").mkdirs();
		device.command("tap My documents");
		device.waitFor(1000);
		assertEquals("Reports,plan.txt", names());
		device.command("tap file_search_key");
		device.command("type file_search_key pla");
		device.command("key ENTER");
		device.waitFor(1000);
		assertEquals("plan.txt", names());
		device.command("tap file_search_cancel");
		device.waitFor(1000);

		device.command("tap Edit");
		device.command("tap New folder");
		device.command("type new_menu_dialog Drafts");
		device.command("tap Ok");
		device.waitFor(1000);
		assertTrue(new File(store, "Drafts").isDirectory());
		device.command("tap Drafts");
		device.command("tap More");
		device.command("tap Rename");
		device.command("type new_menu_dialog Drafts2026");
		device.command("tap Ok");
		device.waitFor(1000);
		assertTrue(new File(store, "Drafts2026").isDirectory());
		assertFalse(new File(store, "Drafts").exists());

		// Copy into Reports; a second copy meets the same name there and asks before it overwrites.
		for (int i = 0; i < 2; i++) {
			device.command("tap plan.txt");
			device.command("tap More");
			device.command("tap Copy");
			device.command("tap Reports");
			device.waitFor(500);
			device.command("tap opeater_ok");
			device.waitFor(1000);
		}
		String clash = device.command("screen");
		assertTrue(clash, clash.contains("title=\"A file with the same name already exists\""));
		device.command("tap Overwrite");
		device.waitFor(1000);
		assertTrue(device.command("screen").contains("toast: Copied"));
		assertArrayEquals(Files.readAllBytes(new File(store, "plan.txt").toPath()), Files.readAllBytes(new File(store, "Reports/plan.txt").toPath()));

		device.command("tap plan.txt");
		device.command("tap More");
		device.command("tap Move");
		device.command("tap Drafts2026");
		device.waitFor(500);
		device.command("tap opeater_ok");
		device.waitFor(1000);
		assertTrue(new File(store, "Drafts2026/plan.txt").isFile());
		assertFalse(new File(store, "plan.txt").exists());

		device.command("tap Reports");
		device.command("tap menu_delete");
		device.command("tap Ok");
		device.waitFor(1000);
		assertFalse(new File(store, "Reports").exists());
		assertEquals("Drafts2026", names());

		// In the local folder: a name that is there already is refused with its own text; after a copy and a move
		// into a subfolder the list is again the folder they started from.
		write(new File(local, "memo.txt"), 100, System.currentTimeMillis());
		write(new File(local, "note.txt"), 100, System.currentTimeMillis());
		device.command("tap Done");
		device.command("tap file_parent_back");
		device.command("tap Local files");
		device.waitFor(1000);
		device.command("tap Edit");
		for (int i = 0; i < 2; i++) {
			device.command("tap New folder");
			device.command("type new_menu_dialog Target");
			device.command("tap Ok");
			device.waitFor(1000);
		}
		String refused = device.command("screen");
		assertTrue(refused, refused.contains("toast: A file or folder with this name already exists"));
		for (String[] step : new String[][] {{"memo.txt", "Copy"}, {"note.txt", "Move"}}) {
			device.command("tap " + step[0]);
			device.command("tap More");
			device.command("tap " + step[1]);
			device.command("tap Target");
			device.waitFor(500);
			device.command("tap opeater_ok");
			device.waitFor(1000);
		}
		assertEquals("Target,memo.txt", names());
		assertTrue(new File(local, "Target/memo.txt").isFile() && new File(local, "Target/note.txt").isFile());

		// A folder moved onto a folder of the same name there is merged into it, its subfolders too.
		write(new File(local, "Box/sub/x.txt"), 100, System.currentTimeMillis());
		new File(local, "Target/Box").mkdirs();
		device.command("tap Done");
		device.command("tap file_parent_back");
		device.command("tap Local files");
		device.waitFor(1000);
		device.command("tap Edit");
		device.command("tap Box");
		device.command("tap More");
		device.command("tap Move");
		device.command("tap Target");
		device.waitFor(500);
		device.command("tap opeater_ok");
		device.waitFor(1000);
		device.command("tap Overwrite");
		device.waitFor(1000);
		assertTrue(new File(local, "Target/Box/sub/x.txt").isFile());
		assertFalse(new File(local, "Box").exists());
	}
}
