package com.garsadex.vpn.client.phone.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.garsadex.vpn.client.awork.std.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * X6: the store lists the user's apps with their icons; a download shows its progress, stops on a tap and resumes
 * from where it stopped (a Range request), its MD5 is checked and the APK goes to the installer; once the system
 * says the package was added, the row offers Open, which starts the app.
 */
public class AppStoreDownloadTest extends AppStoreTestBase {
	@Test
	public void downloadStopsResumesInstallsAndOpens() throws Exception {
		openStore();
		String screen = device.command("screen");
		assertTrue(screen, screen.matches("(?s).*\"Notes\".*\"Version 1.0\".*\"Install\".*\"Tasks\".*\"Version 2.1\".*\"Install\".*"));
		View notesRow = ((ListView) device.current().findViewById(R.id.appstore_app_list)).getChildAt(0);
		ImageView icon = (ImageView) notesRow.findViewById(R.id.appstore_item_icon);
		assertEquals("the gateway's 64-pixel icon of Notes", 64,
				((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

		device.command("tap Install");
		String progress = waitForMatch("\"[1-9][0-9]? %\"", 3000);
		device.command("tap " + progress.replace("\"", ""));
		// Notes' own button, not Tasks' below it: no progress left between the name and Install.
		waitForMatch("\"Notes\"[^%]*\"Install\"", 1000);
		File[] partial = downloadDir().listFiles((dir, name) -> name.endsWith(".temp"));
		assertEquals(1, partial.length);
		long stoppedAt = partial[0].length();
		assertTrue("stopped part way: " + stoppedAt, stoppedAt > 0 && stoppedAt < 66558);

		device.command("tap Install");
		waitForMatch("\"Open\"", 5000);
		assertTrue(gateway.served().toString(), packageServed("1001", 206));
		assertTrue(printed(), printed().contains("system: installer: installed com.example.notes 1.0"));
		assertTrue(new File(downloadDir(), "Notes1.apk").isFile());
		RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("com.example.notes", 0);

		device.command("tap Open");
		assertTrue(printed(), printed().contains("cmp=com.example.notes/.MainActivity"));
	}
}
