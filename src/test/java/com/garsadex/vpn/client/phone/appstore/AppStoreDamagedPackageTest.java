package com.garsadex.vpn.client.phone.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * X6: a package whose MD5 is not the one the store states is thrown away, the installer never sees it, and the
 * user gets the store's download-failed message; the row offers Install again.
 */
public class AppStoreDamagedPackageTest extends AppStoreTestBase {
	@Test
	public void md5MismatchFailsTheDownload() throws Exception {
		publish("1001.md5=0123456789abcdef0123456789abcdef");
		openStore();
		device.command("tap Install");
		waitForMatch("toast: Notes: download failed", 5000);
		assertTrue(packageServed("1001", 206));
		assertFalse(printed(), printed().contains("system: installer"));
		assertEquals(0, downloadDir().list().length);
		waitForMatch("\"Notes\"[^%]*\"Install\"", 1000);
	}
}
